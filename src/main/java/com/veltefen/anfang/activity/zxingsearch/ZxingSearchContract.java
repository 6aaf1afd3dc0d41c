/*
 * Pairs an empty presenter interface with an empty view, both inheriting only base MVP behaviour.
 */
package com.veltefen.anfang.activity.zxingsearch;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class ZxingSearchContract {


  interface Presenter extends BasePresenter<View> {
  }

  public interface View extends BaseView {
  }

}
