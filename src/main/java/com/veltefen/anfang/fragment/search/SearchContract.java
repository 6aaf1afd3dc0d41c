/*
 * Contract for the search screen: the presenter queries by number and date, and the view receives
 * the result list or a request to log in again.
 */
package com.veltefen.anfang.fragment.search;

import com.veltefen.anfang.bean.DataBean;
import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

import java.util.ArrayList;

public class SearchContract {
    public interface View extends BaseView {
        //获取查询数据
        void onSearch(ArrayList<DataBean> data);
        void needReLogin();
    }

    public interface Presenter extends BasePresenter<View> {
        //查询
        void search(String number, String date);

    }
}
