/*
 * Submits a record through Http.post and routes the outcome to the view. Success returns the
 * record number, a failure code gives a toast plus needReLogin, and a network failure gives a
 * toast alone.
 */
package com.veltefen.anfang.activity.post_b;

import com.veltefen.anfang.bean.PostId;
import com.veltefen.anfang.bean.params.PostParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;

public class Post_BPresenter extends BasePresenterImpl<Post_BContract.View> implements Post_BContract.Presenter {

    @Override
    public void commit(String userid, String phone, String isfever, String temperature) {
        // The dialog opened here is dismissed first in each of the three callbacks.
        mView.showDialog();
        Http.post(new PostParams(userid, phone, isfever, temperature), new HttpListener<PostId>() {
            @Override
            public void onSuccess(PostId data) {
                mView.dissmissDialog();
                mView.onCommitSuccess(data.getRecordNumber());
            }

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
