/*
 * Implements the Bluetooth contract by turning each view request into one Http call and mapping
 * the listener's success, server-failure and network-failure outcomes onto view callbacks and
 * toasts. getUserInfo and jpushConfirm open a dialog and close it in every outcome, while
 * addErrorLog runs silently. jpushConfirm chains two signed objects: first the QR code is signed
 * and posted, then on result "00" a second signed object with the building and transaction code
 * goes to the view.
 */
package com.veltefen.anfang.fragment.bluetooth;

import android.text.TextUtils;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.QrBean;
import com.veltefen.anfang.bean.api.ApiJpush;
import com.veltefen.anfang.bean.params.AddLogParams;
import com.veltefen.anfang.bean.params.GetUserInfoParams;
import com.veltefen.anfang.bean.params.JpushParams;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;
import com.veltefen.anfang.utils.DesUtil;

public class BlueToothPresenter extends BasePresenterImpl<BlueToothContract.View> implements BlueToothContract.Presenter {
    //用户信息查询
    @Override
    public void getUserInfo(String reqId) {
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

    @Override
    public void addErrorLog(String errorCode) {
        // Fire-and-forget: no dialog is shown and all three outcomes are ignored, so a failed log
        // send is never reported. The fixed text labels the entry as a Bluetooth card-reader
        // error.
        Http.addLog(new AddLogParams(errorCode, "蓝牙读卡器读卡错误", null), new HttpListener<String>() {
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
    public void jpushConfirm(QrBean qrData, String buildId, String buildName) {
        mView.showDialog();
        JpushParams params = new JpushParams();
        params.setQr_code(qrData.getQr());
        // The signature is taken over the JSON of params as it stands here, so any request field
        // must be set before this line.
        params.setSign(DesUtil.sha1Sign(DesUtil.objToJson(params)));
        Http.getJpushPost(params, new HttpListener<ApiJpush>() {
            @Override
            public void onSuccess(ApiJpush data) {
                mView.dissmissDialog();
                // Only result "00" goes on. Any other result calls no view method and only shows a
                // toast: the server message, or a generic network message when that message is
                // empty.
                if (data.getResult().equals("00")) {
                    ZxingGetUserParams zxing = new ZxingGetUserParams();
                    zxing.setBuild_id(buildId);
                    zxing.setBuild_name(buildName);
                    zxing.setQr_code(qrData.getQr());
                    zxing.setTransaction_code(data.getTransaction_code());
                    // Signed last, after all four fields are set, for the same reason as the
                    // request signature, so the view receives an already signed object.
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
                mView.dissmissDialog();
                // Unlike onHttpFailed, this path shows no toast and leaves the reaction to the
                // view.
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
