/*
 * Implements the home contract: each method issues one Http request and turns its success,
 * server-failure and network-failure outcomes into view callbacks and toasts. A server-side
 * failure on getUserInfo or checkToken is treated as an expired login and calls needReLogin.
 * jpushConfirm posts a signed QR code and, on result "00", builds a second signed object with
 * building and transaction data for the view.
 */
package com.veltefen.anfang.fragment.home;

import android.text.TextUtils;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.api.ApiJpush;
import com.veltefen.anfang.bean.api.CheckToken;
import com.veltefen.anfang.bean.params.AddLogParams;
import com.veltefen.anfang.bean.params.GetUserInfoParams;
import com.veltefen.anfang.bean.params.JpushParams;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;
import com.veltefen.anfang.utils.DesUtil;

public class HomePresenter extends BasePresenterImpl<HomeContract.View> implements HomeContract.Presenter {
    //用户信息查询
    @Override
    public void getUserInfo(String reqId) {
        // The dialog opened here is dismissed in all three outcomes of the request.
        mView.showDialog();
        Http.getUserInfo(new GetUserInfoParams(reqId), new HttpListener<IdentityBean>() {
            @Override
            public void onSuccess(IdentityBean data) {
                mView.dissmissDialog();
                mView.onGetUserInfoSuccess(data);
            }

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

    //校验token
    @Override
    public void checkToken() {
        Http.checkToken(new HttpListener<CheckToken>() {
            @Override
            public void onSuccess(CheckToken data) {
                mView.dissmissDialog();
            }

            // Only a server-side rejection sends the user back to login; a network failure below
            // is ignored.
            @Override
            public void onFailed(String code) {
                showToast("登录信息已失效，请重新登录。");
                mView.needReLogin();
            }

            @Override
            public void onHttpFailed() {
            }
        });
    }

    @Override
    public void addErrorLog(String errorCode) {
        // Fire-and-forget log of an NFC read error with the given code. No dialog is shown and
        // every outcome is ignored.
        Http.addLog(new AddLogParams(errorCode, "NFC读卡错误", null), new HttpListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailed(String code) {

            }

            @Override
            public void onHttpFailed() {

            }
        });
    }

    //扫集二维码
    @Override
    public void jpushConfirm(String qrCode,String buildId,String buildName) {
        mView.showDialog();
        JpushParams params = new JpushParams();
        params.setQr_code(qrCode);
        // The signature covers the JSON of params at this point, so any request field must be set
        // before it.
        params.setSign(DesUtil.sha1Sign(DesUtil.objToJson(params)));
        Http.getJpushPost(params, new HttpListener<ApiJpush>() {
            @Override
            public void onSuccess(ApiJpush data) {
                mView.dissmissDialog();
                // Only result "00" continues. Any other result calls no view method and shows the
                // server message, or a generic network toast when that message is empty.
                if (data.getResult().equals("00")) {
                    ZxingGetUserParams zxing = new ZxingGetUserParams();
                    zxing.setBuild_id(buildId);
                    zxing.setBuild_name(buildName);
                    // The same qrCode sent in the request is reused, which ties the confirmation
                    // to the scanned code together with the transaction code from the response.
                    zxing.setQr_code(qrCode);
                    zxing.setTransaction_code(data.getTransaction_code());
                    // Signed after all fields are set, so the view receives the object already
                    // signed.
                    zxing.setSign(DesUtil.sha1Sign(DesUtil.objToJson(zxing)));
                    mView.onJpushSuccess(zxing);
                } else {
                    if(TextUtils.isEmpty(data.getMessage())){
                        showToast("网络异常，请稍后尝试。");
                    }else{
                        showToast(data.getMessage());
                    }

                }
            }

            @Override
            public void onFailed(String code) {
                // A server-side failure shows no toast and leaves the reaction to the view.
                mView.dissmissDialog();
                mView.onJpushFailed();
            }

            @Override
            public void onHttpFailed() {
                mView.dissmissDialog();
                showToast("网络异常，请稍后尝试。");
            }
        });
    }
}
