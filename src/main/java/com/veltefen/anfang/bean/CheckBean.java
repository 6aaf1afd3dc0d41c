/*
 * Serializable holder for a single binglileixing string, exposed through a plain getter and
 * setter.
 */
package com.veltefen.anfang.bean;

import java.io.Serializable;

public class CheckBean implements Serializable {
  private String binglileixing;

  public String getBinglileixing() {
    return binglileixing;
  }

  public void setBinglileixing(String binglileixing) {
    this.binglileixing = binglileixing;
  }
}
