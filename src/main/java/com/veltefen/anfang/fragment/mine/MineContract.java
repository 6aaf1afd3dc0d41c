/*
 * Empty contract for the mine screen: the view and presenter add nothing to their bases.
 */
package com.veltefen.anfang.fragment.mine;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class MineContract {
    interface Presenter extends BasePresenter<MineContract.View> {

    }


    public interface View extends BaseView {
    }
}
