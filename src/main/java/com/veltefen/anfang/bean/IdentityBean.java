/*
 * Holds one person's card data as text fields plus a visit count; every accessor only reads or
 * writes its own field, so nothing here validates or converts, and each string stays null until
 * set.
 */
package com.veltefen.anfang.bean;

import java.io.Serializable;

/**
 * Person behind a card read, as the backend returns it; passed to the post screens under "eid_params".
 */
public class IdentityBean implements Serializable {
  private String nid;
  private String name;
  private String idnum;
  private String nation;
  private String birthDate;
  private String sex;
  private String address;
  private String phone;
  /**
   * Kept as a string; its encoding is decided by whoever fills it, not here.
   */
  private String picture;
  private String owner;
  /**
   * Held as text rather than a boolean, so callers compare its value as a string.
   */
  private String needRecord;
  private String remarks;
  /**
   * A primitive, so it reads 0 rather than null when never set.
   */
  private int inTimes;

  public String getNid() {
    return nid;
  }

  public void setNid(String nid) {
    this.nid = nid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIdnum() {
    return idnum;
  }

  public void setIdnum(String idnum) {
    this.idnum = idnum;
  }

  public String getNation() {
    return nation;
  }

  public void setNation(String nation) {
    this.nation = nation;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
  }

  public String getSex() {
    return sex;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getPicture() {
    return picture;
  }

  public void setPicture(String picture) {
    this.picture = picture;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getNeedRecord() {
    return needRecord;
  }

  public void setNeedRecord(String needRecord) {
    this.needRecord = needRecord;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public int getInTimes() {
    return inTimes;
  }

  public void setInTimes(int inTimes) {
    this.inTimes = inTimes;
  }
}
