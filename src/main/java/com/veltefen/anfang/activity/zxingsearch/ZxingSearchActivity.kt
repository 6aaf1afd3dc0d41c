/*
 * Shows the activity_zxing_search layout, and its only behaviour is closing when the back arrow is
 * tapped.
 */
package com.veltefen.anfang.activity.zxingsearch

import android.view.View
import android.widget.ImageView
import com.veltefen.anfang.R
import com.veltefen.anfang.mvp.MVPBaseActivity

class ZxingSearchActivity : MVPBaseActivity<ZxingSearchContract.View, ZxingSearchPresenter>(), ZxingSearchContract.View, View.OnClickListener {
    /**
     * Only iv_back registers this listener, so no other id arrives here.
     */
    override fun onClick(view: View?) {
        if (view!!.id == R.id.iv_back) {
            finish()
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_zxing_search
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

}
