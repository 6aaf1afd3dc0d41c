/*
 * Serializable wrapper around one IdentityBean, used as the payload type of ApiGetUserInfo.
 */
package com.veltefen.anfang.bean;

import java.io.Serializable;

public class IdInfo implements Serializable {
  private IdentityBean idInfo;

  public IdentityBean getIdInfo() {
    return idInfo;
  }

  public void setIdInfo(IdentityBean idInfo) {
    this.idInfo = idInfo;
  }
}
