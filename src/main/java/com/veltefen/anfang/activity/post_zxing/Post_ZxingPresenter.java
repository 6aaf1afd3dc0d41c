/*
 * Handles two requests for one screen. commit posts a record and returns its record number, and
 * getUserInfo fetches a user from the given parameters. Both show a dialog before the request and
 * dismiss it in each callback.
 */
package com.veltefen.anfang.activity.post_zxing;

import com.veltefen.anfang.bean.PostId;
import com.veltefen.anfang.bean.api.ApiZxingGetUser;
import com.veltefen.anfang.bean.params.PostParams;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;

public class Post_ZxingPresenter extends BasePresenterImpl<Post_ZxingContract.View> implements Post_ZxingContract.Presenter {

    @Override
    public void commit(String userid, String phone, String isfever, String temperature) {
        mView.showDialog();
        Http.post(new PostParams(userid, phone, isfever, temperature), new HttpListener<PostId>() {
            @Override
            public void onSuccess(PostId data) {
                mView.dissmissDialog();
                mView.onCommitSuccess(data.getRecordNumber());
            }

            // A failure code here ends in a re-login prompt, while in getUserInfo the same case
            // only reports an error message.
            @Override
            public void onFailed(String code) {
                mView.dissmissDialog();
                showToast("提交失败,登录信息已失效，请重新登录");
                mView.needReLogin();
            }

            @Override
            public void onHttpFailed() {
                mView.dissmissDialog();
                showToast("提交失败，网络异常，请稍后尝试。");
            }
        });
    }

    @Override
    public void getUserInfo(ZxingGetUserParams params) {
        mView.showDialog();
        Http.getZxingUser(params, new HttpListener<ApiZxingGetUser>() {
            @Override
            public void onSuccess(ApiZxingGetUser data) {
                mView.dissmissDialog();

                // A successful HTTP call can still carry a failed result. Only a result of "00"
                // reaches onGetUserInfoSuccess; any other result passes the server's message to
                // onGetUserInfoFailed.
                if (data.getResult().equals("00")){
                    mView.onGetUserInfoSuccess(data);
                }else {
                    mView.onGetUserInfoFailed(data.getMessage());
                }

            }

            // Both failure paths report the same fixed message, so the view cannot tell a failure
            // code from a network error.
            @Override
            public void onFailed(String code) {
                mView.dissmissDialog();
                mView.onGetUserInfoFailed("网络错误");
            }

            @Override
            public void onHttpFailed() {
                mView.dissmissDialog();
                mView.onGetUserInfoFailed("网络错误");
            }
        });
    }
}
