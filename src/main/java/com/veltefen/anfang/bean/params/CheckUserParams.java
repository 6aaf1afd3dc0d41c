/*
 * Request parameters pairing a userid with a phone, set in the constructor.
 */
package com.veltefen.anfang.bean.params;

public class CheckUserParams {
  private String userid;
  private String phone;

  public CheckUserParams(String userid, String phone) {
    this.userid = userid;
    this.phone = phone;
  }
}
