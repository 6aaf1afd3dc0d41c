package com.veltefen.anfang.mvp;

import android.text.TextUtils;
import android.widget.Toast;

public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V> {
    protected V mView;

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // Cleared so that a reply arriving after the screen is gone finds null instead of a
        // destroyed view.
        mView = null;
    }

    /**
     * Shown through the attached view's context; nothing is shown once the view is gone.
     */
    public void showToast(String msg) {
        if (mView == null || mView.getContext() == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(mView.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
