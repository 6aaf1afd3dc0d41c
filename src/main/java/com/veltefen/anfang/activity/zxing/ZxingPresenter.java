/*
 * Empty presenter relying entirely on BasePresenterImpl for ZxingContract's view.
 */
package com.veltefen.anfang.activity.zxing;

import com.veltefen.anfang.mvp.BasePresenterImpl;

public class ZxingPresenter extends BasePresenterImpl<ZxingContract.View>
    implements ZxingContract.Presenter {

}
