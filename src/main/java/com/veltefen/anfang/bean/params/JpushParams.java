package com.veltefen.anfang.bean.params;

/**
 * Gateway request body; the sign covers the fields set before it.
 */
public class JpushParams {
  private String qr_code;
  /**
   * Stays null until signed, and the JSON used for signing leaves null fields out.
   */
  private String sign;

  public void setQr_code(String qr_code) {
    this.qr_code = qr_code;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }
}
