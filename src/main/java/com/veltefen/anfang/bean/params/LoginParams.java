/*
 * Login request parameters; the loginname argument is stored in the username field.
 */
package com.veltefen.anfang.bean.params;

public class LoginParams {
  private String username;
  private String password;
  public LoginParams(String loginname,String password,String imei){
    username = loginname;
    this.password = password;
  }
}
