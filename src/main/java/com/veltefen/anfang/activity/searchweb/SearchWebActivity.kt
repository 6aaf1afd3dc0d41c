/*
 * Shows a fixed web page in the layout's webview once the screen starts. The back icon is the only
 * click handled, and it closes the screen.
 */
package com.veltefen.anfang.activity.searchweb

import android.view.View

import com.veltefen.anfang.R
import com.veltefen.anfang.mvp.MVPBaseActivity
import kotlinx.android.synthetic.main.activity_search_web.*

class SearchWebActivity : MVPBaseActivity<SearchWebContract.View, SearchWebPresenter>(), SearchWebContract.View, View.OnClickListener {
    override fun getContentResId(): Int {
        return R.layout.activity_search_web
    }

    override fun initEvent() {
        iv_back.setOnClickListener(this)
        // The address is hard-coded and loaded once per screen start.
        webview.load("https://2019ncov.cetccloud.com/#/")

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> finish()
        }
    }
}
