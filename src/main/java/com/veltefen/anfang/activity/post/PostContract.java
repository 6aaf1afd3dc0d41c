package com.veltefen.anfang.activity.post;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

/**
 * MVP contract for submitting a person's record: ID number, name, temperature and phone.
 */
public class PostContract {

    interface Presenter extends BasePresenter<View>{
        void commit(String idcard, String name, String temp, String phone);
    }

    public interface View extends BaseView {
        /**
         * Receives the record number the server gives to the new submission.
         */
        void onCommitSuccess(String recordNumber);

        void needReLogin();
    }

}
