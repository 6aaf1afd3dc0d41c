/*
 * Ties an empty presenter interface to an empty view interface, adding nothing to the base MVP
 * contracts.
 */
package com.veltefen.anfang.activity.searchweb;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class SearchWebContract {


  interface Presenter extends BasePresenter<View> {
  }

  public interface View extends BaseView {
  }

}
