/*
 * Owns a presenter for the screen's whole life and an optional loading dialog. The dialog exists
 * only after initLoading; until then, showDialog and dissmissDialog do nothing.
 */
package com.veltefen.anfang.mvp;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.veltefen.anfang.base.BaseActivity;


/**
 * Creates the presenter named by the second type argument and attaches this screen to it before
 * initEvent runs.
 */
public abstract class MVPBaseActivity<V extends BaseView, T extends BasePresenterImpl<V>> extends BaseActivity implements BaseView {
    public T mPresenter;
    private ProgressDialog loading;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // createPresenter throws when the subclass does not name a concrete presenter class as its
        // second type argument. The unchecked cast holds because each subclass is itself the V it
        // declares.
        mPresenter = MVPBaseFragment.createPresenter(getClass());
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the screen is destroyed, so it does not outlive its
        // window.
        dissmissDialog();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    public void initLoading() {
        loading = new ProgressDialog(this);
        loading.setMessage("加载中...");
        loading.setCancelable(false);
    }

    @Override
    public void showDialog() {
        // Skipped once the screen is finishing; a call while the dialog is already showing is
        // ignored.
        if (loading != null && !loading.isShowing() && !isFinishing()) {
            loading.show();
        }
    }

    @Override
    public void dissmissDialog() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
