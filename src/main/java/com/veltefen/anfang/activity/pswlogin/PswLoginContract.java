/*
 * Pairs the login presenter, which accepts credentials, with the view callback it invokes once
 * login succeeds.
 */
package com.veltefen.anfang.activity.pswlogin;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class PswLoginContract {


  interface Presenter extends BasePresenter<View> {

    void login(String name, String password, String imei);

  }

  public interface View extends BaseView {

    void onLoginSuccess();

  }

}
