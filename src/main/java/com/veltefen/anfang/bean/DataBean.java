/*
 * Holds one visit record as six string fields, each reached through its own getter and setter
 * pair; nothing is checked or converted, so any field stays null until set.
 */
package com.veltefen.anfang.bean;

import java.io.Serializable;

/**
 * One past visit in the search results.
 */
public class DataBean implements Serializable {
  private String name;
  private String owner;
  /**
   * Kept as text with no format or length check here.
   */
  private String idnum;
  private String time;
  private String remark;
  private String phone;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getIdnum() {
    return idnum;
  }

  public void setIdnum(String idnum) {
    this.idnum = idnum;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }
}
