/*
 * Contract for the main screen: the view switches fragments by position, and the presenter
 * supplies tab titles with their unselected and selected icon ids.
 */
package com.veltefen.anfang.activity.main;

import com.veltefen.anfang.mvp.BasePresenter;
import com.veltefen.anfang.mvp.BaseView;

public class MainContract {

    public interface View extends BaseView{
        void showFragment(int position);
    }

    public interface Presenter extends BasePresenter<View>{
        String[] getTitles();
        int[] getUnselected();
        int[] getSelected();
    }
}
