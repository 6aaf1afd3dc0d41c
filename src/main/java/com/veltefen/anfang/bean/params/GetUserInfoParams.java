/*
 * Request parameters carrying one reqid string, fixed at construction.
 */
package com.veltefen.anfang.bean.params;

public class GetUserInfoParams {
  private String reqid;
  public GetUserInfoParams(String reqid) {
    this.reqid = reqid;
  }
}
