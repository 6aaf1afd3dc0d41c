/*
 * Contract for a submission screen that can also fetch a person's data from request parameters.
 * The presenter commits a record or asks for user info. The view gets the record number, a
 * re-login request, the fetched user, or a failure message.
 */
package com.veltefen.anfang.activity.post_zxing;

import com.veltefen.anfang.bean.api.ApiZxingGetUser;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class Post_ZxingContract {

    interface Presenter extends BasePresenter<View>{
        void commit(String userid, String phone, String isfever, String temperature);

        void getUserInfo(ZxingGetUserParams zxingGetUserParams);
    }

    public interface View extends BaseView {
        void onCommitSuccess(String recordNumber);

        void needReLogin();

        void onGetUserInfoSuccess(ApiZxingGetUser apiZxingGetUser);

        void onGetUserInfoFailed(String message);
    }

}
