package com.veltefen.anfang.bean.api;

import java.io.Serializable;

/**
 * Gateway reply to a QR confirm; flat fields, no respCode wrapper.
 */
public class ApiJpush implements Serializable {
  private String result;
  private String message;
  /**
   * Field names match the reply's keys, underscore included, so renaming one breaks parsing.
   */
  private String transaction_code;

  public String getResult() {
    return result;
  }

  public String getMessage() {
    return message;
  }

  public String getTransaction_code() {
    return transaction_code;
  }
}
