/*
 * Binds the base presenter to SearchWebContract's view without adding any behaviour.
 */
package com.veltefen.anfang.activity.searchweb;

import com.veltefen.anfang.mvp.BasePresenterImpl;

public class SearchWebPresenter extends BasePresenterImpl<SearchWebContract.View>
    implements SearchWebContract.Presenter {

}
