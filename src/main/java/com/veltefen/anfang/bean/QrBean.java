package com.veltefen.anfang.bean;

import java.io.Serializable;

/**
 * QR code content read as JSON by the Bluetooth page.
 */
public class QrBean implements Serializable {
  /**
   * There is no setter, so only JSON parsing, which sets the field directly, fills it.
   */
  private String qr;

  public String getQr() {
    return qr;
  }
}
