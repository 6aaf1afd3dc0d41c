/*
 * Drives password login: it shows the view's dialog, sends the credentials through Http.login, and
 * dismisses the dialog first in each of the three listener outcomes. Only a successful response
 * stores the returned User and then notifies the view; both failure paths end with a fixed toast
 * message instead.
 */
package com.veltefen.anfang.activity.pswlogin;

import com.veltefen.anfang.base.base_manager.AppInfo;
import com.veltefen.anfang.bean.User;
import com.veltefen.anfang.bean.params.LoginParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;

public class PswLoginPresenter extends BasePresenterImpl<PswLoginContract.View>
    implements PswLoginContract.Presenter {


  @Override
  public void login(String name, String password, String imei) {
    mView.showDialog();
    Http.login(new LoginParams(name, password, imei), new HttpListener<User>() {
      @Override
      public void onSuccess(User user) {
        mView.dissmissDialog();
        // Stored before onLoginSuccess so that the view, once notified, can already read the saved
        // user.
        AppInfo.saveUser(user);
        mView.onLoginSuccess();
      }

      @Override
      public void onFailed(String msg) {
        mView.dissmissDialog();
        showToast("登录失败，请检查账户密码，重新登录");
      }

      @Override
      public void onHttpFailed() {
        mView.dissmissDialog();
        showToast("网络异常，请稍后尝试");
      }
    });
  }
}
