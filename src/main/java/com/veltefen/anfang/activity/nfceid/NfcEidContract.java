package com.veltefen.anfang.activity.nfceid;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

/**
 * MVP contract for fetching the identity behind the request id of a card read.
 */
public class NfcEidContract {
    public interface View extends BaseView{
        void onGetUserInfoSuccess(IdentityBean data);

        /**
         * Called when the server rejects the request, taken to mean the token has expired.
         */
        void needReLogin();
    }

    interface Presenter extends BasePresenter<View>{
        void getUserInfo(String reqId);
    }
}
