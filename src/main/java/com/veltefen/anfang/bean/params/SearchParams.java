/*
 * Search request parameters of a name and a date string, set once.
 */
package com.veltefen.anfang.bean.params;

public class SearchParams {
  private String name;
  private String date;

  public SearchParams(String name, String date) {
    this.name = name;
    this.date = date;
  }
}
