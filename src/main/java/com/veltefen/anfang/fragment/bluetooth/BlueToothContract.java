/*
 * Defines the contract between the Bluetooth screen and its presenter. The presenter looks up a
 * user, logs read errors and confirms a QR login, and reports each outcome back through the View
 * callbacks.
 */
package com.veltefen.anfang.fragment.bluetooth;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.QrBean;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class BlueToothContract {
    public interface View extends BaseView {
        // 确认登陆成功
        void onJpushSuccess(ZxingGetUserParams params);

        //确认登陆失败
        void onJpushFailed();

        //获取用户成功信息
        void onGetUserInfoSuccess(IdentityBean data);
        //确认登陆信息失效
        void needReLogin();
    }

    /**
     * jpushConfirm takes the whole QrBean, but only its getQr value is sent and reused.
     */
    public interface Presenter extends BasePresenter<View> {
        // 用户数据查询
        void getUserInfo(String reqId);

        //增加错误日志
        void addErrorLog(String errorCode);

        // 确认登录
        void jpushConfirm(QrBean qrData, String buildId, String buildName);

    }
}
