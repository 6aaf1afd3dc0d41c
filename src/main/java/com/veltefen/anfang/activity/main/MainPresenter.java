/*
 * Supplies fixed tab data for the main screen: three titles with matching selected and unselected
 * icon ids.
 */
package com.veltefen.anfang.activity.main;

import com.veltefen.anfang.R;
import com.veltefen.anfang.mvp.BasePresenterImpl;

public class MainPresenter extends BasePresenterImpl<MainContract.View> implements MainContract.Presenter {

    private String[] mTitles = {"信息采集", "信息管理", "我的"};
    /**
     * Index i in each icon array belongs to tab mTitles[i], so all three arrays must keep the same
     * length and order.
     */
    private int[] mIconSelectIds = {
            R.mipmap.icon_home_1, R.mipmap.icon_search_1,
            R.drawable.ic_wdy};
    private int[] mIconUnselectIds = {
            R.mipmap.icon_home_0, R.mipmap.icon_search_0,
            R.drawable.ic_wd};

    @Override
    public String[] getTitles() {
        return mTitles;
    }

    @Override
    public int[] getUnselected() {
        return mIconUnselectIds;
    }

    @Override
    public int[] getSelected() {
        return mIconSelectIds;
    }
}
