/*
 * Presenter for the mine screen, with only the base presenter behaviour.
 */
package com.veltefen.anfang.fragment.mine;

import com.veltefen.anfang.mvp.BasePresenterImpl;

public class MinePresenter extends BasePresenterImpl<MineContract.View> implements MineContract.Presenter {

}
