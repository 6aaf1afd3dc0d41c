package com.veltefen.anfang.mvp;

/**
 * A presenter is attached to its view when the screen is created and detached when it is destroyed.
 */
public interface BasePresenter<V extends BaseView> {
    void attachView(V view);

    /**
     * After detaching, late callbacks find no view and must check for it.
     */
    void detachView();
}
