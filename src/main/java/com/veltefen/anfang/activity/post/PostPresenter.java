/*
 * Submits one record (user id, phone, fever flag, temperature) and passes the returned record
 * number to the view. A progress dialog is shown before the request, and each callback dismisses
 * it before anything else.
 */
package com.veltefen.anfang.activity.post;

import com.veltefen.anfang.bean.PostId;
import com.veltefen.anfang.bean.params.PostParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;

public class PostPresenter extends BasePresenterImpl<PostContract.View> implements PostContract.Presenter {

    @Override
    public void commit(String userid, String phone, String isfever, String temperature) {
        mView.showDialog();
        Http.post(new PostParams(userid, phone, isfever, temperature), new HttpListener<PostId>() {
            @Override
            public void onSuccess(PostId data) {
                mView.dissmissDialog();
                mView.onCommitSuccess(data.getRecordNumber());
            }

            // Any failure code leads to needReLogin. A network failure only shows a toast and does
            // not ask for a new login.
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
}
