/*
 * Sends one search request with a number and date and hands the returned list to the view, keeping
 * a dialog shown while the request runs.
 */
package com.veltefen.anfang.fragment.search;

import com.veltefen.anfang.bean.DataBean;
import com.veltefen.anfang.bean.params.SearchParams;
import com.veltefen.anfang.http.Http;
import com.veltefen.anfang.http.HttpListener;
import com.veltefen.anfang.mvp.BasePresenterImpl;

import java.util.ArrayList;

public class SearchPresenter extends BasePresenterImpl<SearchContract.View> implements SearchContract.Presenter {
    @Override
    public void search(String number, String date) {
        mView.showDialog();
        Http.search(new SearchParams(number, date), new HttpListener<ArrayList<DataBean>>() {
            @Override
            public void onSuccess(ArrayList<DataBean> data) {
                mView.dissmissDialog();
                mView.onSearch(data);
            }

            @Override
            public void onFailed(String code) {
                // Any server-side failure is read as an expired login, so the view is sent to log
                // in again and onSearch is not called.
                mView.dissmissDialog();
                showToast("登录信息已失效，请重新登录");
                mView.needReLogin();
            }

            @Override
            public void onHttpFailed() {
                // A network failure only shows a toast and leaves the view's current data
                // unchanged by this presenter.
                mView.dissmissDialog();
                showToast("查询失败，网络异常，请稍后尝试。");
            }
        });
    }
}
