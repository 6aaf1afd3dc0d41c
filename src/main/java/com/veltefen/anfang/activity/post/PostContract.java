package com.veltefen.anfang.activity.post;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

/**
 * MVP contract for submitting a person's record: user id, phone, fever flag and temperature.
 */
public class PostContract {

    interface Presenter extends BasePresenter<View>{
        void commit(String userid, String phone, String isfever, String temperature);
    }

    public interface View extends BaseView {
        /**
         * Receives the record number the server gives to the new submission.
         */
        void onCommitSuccess(String recordNumber);

        void needReLogin();
    }

}
