/*
 * Serializable holder for a record number string; ApiPost uses it as its response payload.
 */
package com.veltefen.anfang.bean;

import java.io.Serializable;

public class PostId implements Serializable {
  private String recordNumber;

  public String getRecordNumber() {
    return recordNumber;
  }

  public void setRecordNumber(String recordNumber) {
    this.recordNumber = recordNumber;
  }
}
