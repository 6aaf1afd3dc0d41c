/*
 * Holds a gateway request as five string fields with plain getters and setters and no checks.
 * Being Serializable lets the whole object travel as an Intent extra.
 */
package com.veltefen.anfang.bean.params;

import java.io.Serializable;

/**
 * Gateway request body for the person behind a scanned code; passed to Post_ZxingActivity under "eid_params".
 */
public class ZxingGetUserParams implements Serializable {
  private String build_id;
  private String build_name;
  private String qr_code;
  private String transaction_code;
  /**
   * Gson leaves null fields out of its JSON, so while this stays unset, JSON made from this object
   * carries only the other four fields.
   */
  private String sign;

  public String getBuild_id() {
    return build_id;
  }

  public void setBuild_id(String build_id) {
    this.build_id = build_id;
  }

  public String getBuild_name() {
    return build_name;
  }

  public void setBuild_name(String build_name) {
    this.build_name = build_name;
  }

  public String getQr_code() {
    return qr_code;
  }

  public void setQr_code(String qr_code) {
    this.qr_code = qr_code;
  }

  public String getTransaction_code() {
    return transaction_code;
  }

  public void setTransaction_code(String transaction_code) {
    this.transaction_code = transaction_code;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }
}
