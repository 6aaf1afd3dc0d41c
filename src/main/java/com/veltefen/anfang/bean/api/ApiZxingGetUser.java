/*
 * Serializable flat response of seven string fields, each exposed through a matching getter and
 * setter. Unlike the ApiBase subclasses it has no generic payload and no respCode or respMsg;
 * message plays the only message role, and the underscore field names are used exactly as they
 * stand in the getter and setter names.
 */
package com.veltefen.anfang.bean.api;

import java.io.Serializable;

public class ApiZxingGetUser implements Serializable {

  private String message;

  /**
   * The six fields below are plain strings too, including result_time, so no date parsing or
   * conversion happens in this class.
   */
  private String user_id_info;
  private String appeidcode;
  private String result;
  private String result_detail;
  private String result_time;
  private String sequence_id;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getUser_id_info() {
    return user_id_info;
  }

  public void setUser_id_info(String user_id_info) {
    this.user_id_info = user_id_info;
  }

  public String getAppeidcode() {
    return appeidcode;
  }

  public void setAppeidcode(String appeidcode) {
    this.appeidcode = appeidcode;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public String getResult_detail() {
    return result_detail;
  }

  public void setResult_detail(String result_detail) {
    this.result_detail = result_detail;
  }

  public String getResult_time() {
    return result_time;
  }

  public void setResult_time(String result_time) {
    this.result_time = result_time;
  }

  public String getSequence_id() {
    return sequence_id;
  }

  public void setSequence_id(String sequence_id) {
    this.sequence_id = sequence_id;
  }
}
