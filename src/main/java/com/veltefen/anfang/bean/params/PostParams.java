/*
 * Request parameters whose userid, tel, isfever and temperature come from the constructor.
 */
package com.veltefen.anfang.bean.params;

public class PostParams {
  private String userid;
  private String tel;
  private String isfever;
  private String temperature;
  /**
   * No constructor argument sets isClose, so it keeps this default.
   */
  private String isClose = "正常人员";

  public PostParams(String userid, String phone, String isfever, String temperature) {
    this.userid = userid;
    this.tel = phone;
    this.isfever = isfever;
    this.temperature = temperature;
  }
}
