/*
 * Contract for a record submission screen: the presenter commits user id, phone, fever flag and
 * temperature, and the view receives either the record number or a re-login request.
 */
package com.veltefen.anfang.activity.post_b;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class Post_BContract {

    interface Presenter extends BasePresenter<View>{
        void commit(String userid, String phone, String isfever, String temperature);
    }

    public interface View extends BaseView {
        void onCommitSuccess(String recordNumber);

        void needReLogin();
    }

}
