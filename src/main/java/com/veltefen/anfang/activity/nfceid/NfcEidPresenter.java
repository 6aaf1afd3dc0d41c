/*
 * Looks up identity data for a request id and reports it to the view. getUserInfo shows a dialog
 * first, and each of the three callbacks dismisses it before doing anything else.
 */
package com.veltefen.anfang.activity.nfceid;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.params.GetUserInfoParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;

public class NfcEidPresenter extends BasePresenterImpl<NfcEidContract.View> implements NfcEidContract.Presenter {

    @Override
    public void getUserInfo(String reqId) {
        mView.showDialog();
        Http.getUserInfo(new GetUserInfoParams(reqId),new HttpListener<IdentityBean>(){

            @Override
            public void onSuccess(IdentityBean data) {
                mView.dissmissDialog();
                mView.onGetUserInfoSuccess(data);
            }

            // Any failure code is treated as an expired login: the code itself is ignored and the
            // view is asked to log in again. A network failure only shows a toast.
            @Override
            public void onFailed(String code) {
                mView.dissmissDialog();
                showToast("登录信息已失效，请重新登录");
                mView.needReLogin();
            }

            @Override
            public void onHttpFailed() {
                mView.dissmissDialog();
                showToast("获取信息失败，网络异常，请稍后尝试。");
            }
        });
    }
}
