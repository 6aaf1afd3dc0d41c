/*
 * Declares the home screen's contract. Its view callbacks match the Bluetooth screen's, and its
 * presenter adds a token check and takes the raw QR string with the building id and name to
 * confirm a login.
 */
package com.veltefen.anfang.fragment.home;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class HomeContract {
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

    public interface Presenter extends BasePresenter<View> {
        // nfc用户信息查询
        void getUserInfo(String reqId);

        // 检查token
        void checkToken();
        //增加错误日志
        void addErrorLog(String errorCode);

        // 确认登录
        void jpushConfirm(String qrCode, String build_id, String build_name);

    }
}
