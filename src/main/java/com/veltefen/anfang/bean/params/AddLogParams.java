/*
 * Request parameters of an error code, error text and phone info, set only through the
 * constructor.
 */
package com.veltefen.anfang.bean.params;

public class AddLogParams {
  private String errorCode;
  private String errorInfo;
  private String phoneInfo;

  public AddLogParams(String errorCode, String errorInfo, String phoneInfo) {
    this.errorCode = errorCode;
    this.errorInfo = errorInfo;
    this.phoneInfo = phoneInfo;
  }
}
