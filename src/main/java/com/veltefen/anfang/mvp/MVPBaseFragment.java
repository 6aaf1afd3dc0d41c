/*
 * Owns a presenter and an optional loading dialog for a fragment. createPresenter, which
 * MVPBaseActivity also uses, reads the presenter class from the screen's generic superclass and
 * builds it through its no-argument constructor.
 */
package com.veltefen.anfang.mvp;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.veltefen.anfang.base.BaseFragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Fragment counterpart of MVPBaseActivity.
 */
public abstract class MVPBaseFragment<V extends BaseView, T extends BasePresenterImpl<V>> extends BaseFragment implements BaseView {
    public T mPresenter;
    private ProgressDialog loading;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        // Attached before super.onCreate. detachView in onDestroy clears it, after which the
        // presenter's toasts are skipped.
        mPresenter = createPresenter(getClass());
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        dissmissDialog();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * Instantiates the presenter class given as the second type argument of the screen's
     * superclass.
     */
    @SuppressWarnings("unchecked")
    static <T> T createPresenter(Class<?> screen) {
        // The superclass is read from the runtime class itself. A further subclass of a screen
        // therefore sees its direct parent, which is not a ParameterizedType unless declared with
        // type arguments, and that cast failure ends in the exception below.
        Type type = screen.getGenericSuperclass();
        try {
            // Index 1 is T, the presenter; index 0 is the view type.
            Type presenter = ((ParameterizedType) type).getActualTypeArguments()[1];
            // Needs a public no-argument constructor. An abstract class, or a type variable in
            // place of a class, also ends in the exception.
            return ((Class<T>) presenter).newInstance();
        } catch (Exception e) {
            // Rethrown unchecked, so onCreate fails at once rather than running with no presenter.
            throw new RuntimeException("no presenter for " + screen.getName(), e);
        }
    }

    public void initLoading() {
        loading = new ProgressDialog(getActivity());
        loading.setMessage("加载中...");
        loading.setCancelable(false);
    }

    @Override
    public void showDialog() {
        // isAdded stands in for the activity's isFinishing check: no dialog while the fragment is
        // detached.
        if (loading != null && !loading.isShowing() && isAdded()) {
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
