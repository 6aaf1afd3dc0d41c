package com.veltefen.anfang.activity.nfceid;

import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

/**
 * MVP contract for fetching the user's identity with a login token.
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
        void getUserInfo(String token);
    }
}
