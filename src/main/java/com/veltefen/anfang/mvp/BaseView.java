package com.veltefen.anfang.mvp;

import android.content.Context;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {
    Context getContext();

    void showDialog();

    /**
     * Called even when no dialog is showing, so implementations must allow that.
     */
    void dissmissDialog();
}
