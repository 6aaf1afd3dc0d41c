/*
 * Presenter for ZxingSearchContract's view that adds nothing to what BasePresenterImpl provides.
 */
package com.veltefen.anfang.activity.zxingsearch;

import com.veltefen.anfang.mvp.BasePresenterImpl;

public class ZxingSearchPresenter extends BasePresenterImpl<ZxingSearchContract.View>
    implements ZxingSearchContract.Presenter {

}
