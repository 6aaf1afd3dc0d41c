/*
 * Empty presenter and view interfaces that only extend the base MVP contracts.
 */
package com.veltefen.anfang.activity.zxing;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class ZxingContract {


  interface Presenter extends BasePresenter<View> {
  }

  public interface View extends BaseView {
  }

}
