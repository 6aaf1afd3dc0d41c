/*
 * Serializable login result carrying a build id and name, a token and a logicalOption string.
 * ApiLogin wraps it as its payload, and PswLoginPresenter saves an instance through
 * AppInfo.saveUser after a successful login.
 */
package com.veltefen.anfang.bean;

import java.io.Serializable;

public class User implements Serializable {
  private String buildId;
  private String buildname;
  private String token;
  private String logicalOption;

  public String getLogicalOption() {
    return logicalOption;
  }

  public void setLogicalOption(String logicalOption) {
    this.logicalOption = logicalOption;
  }

  public String getBuildId() {
    return buildId;
  }

  public void setBuildId(String buildId) {
    this.buildId = buildId;
  }

  public String getBuildname() {
    return buildname;
  }

  public void setBuildname(String buildname) {
    this.buildname = buildname;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
