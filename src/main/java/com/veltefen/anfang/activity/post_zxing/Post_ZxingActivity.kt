/*
 * Shows the user details needed to submit an electronic credential. initEvent reads the serialized
 * request params from the launching intent and asks the presenter for user info, which answers
 * through the View callbacks. Success fills in the code text and makes the confirm button
 * clickable with a green background. Failure shows a toast and closes the screen. Tapping confirm
 * only shows a toast.
 */
package com.veltefen.anfang.activity.post_zxing

import android.text.TextUtils
import android.view.View

import com.veltefen.anfang.R
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.bean.api.ApiZxingGetUser
import com.veltefen.anfang.bean.params.ZxingGetUserParams
import com.veltefen.anfang.mvp.MVPBaseActivity
import kotlinx.android.synthetic.main.activity_post_zxing.*

/**
 * 类描述：提交电子凭证
 */
class Post_ZxingActivity : MVPBaseActivity<Post_ZxingContract.View, Post_ZxingPresenter>(), Post_ZxingContract.View, View.OnClickListener {

    // Assigned in initEvent from the "eid_params" extra; the cast throws if that extra is missing
    // or of another type.
    private lateinit var params: ZxingGetUserParams

    override fun getContentResId(): Int {
        return R.layout.activity_post_zxing
    }

    override fun initEvent() {
        initLoading()
        params = intent.getSerializableExtra("eid_params") as ZxingGetUserParams

        iv_back.setOnClickListener(this)
        bt_confirm.setOnClickListener(this)
        rg_normal.check(R.id.rb_centre)

        // The request starts after the click listeners are set, so the result callbacks find a
        // fully wired screen.
        mPresenter.getUserInfo(params)
    }


    override fun onGetUserInfoSuccess(data: ApiZxingGetUser?) {
        // The `!!` throws if the presenter reports success with null data.
        tv_appeidcode.text = data!!.appeidcode
        bt_confirm.isClickable = true
        bt_confirm.setBackgroundResource(R.drawable.selector_bt_normal_green_20dp)
    }

    override fun onGetUserInfoFailed(message: String?) {
        if (TextUtils.isEmpty(message)) {
            showToast("获取用户信息失败，请稍后重试")
        } else {
            showToast(message)
        }
        // Closing on failure means the confirm button is never left enabled without user info.
        finish()
    }

    override fun onCommitSuccess(number: String?) {
        showToast("提交成功")
        finish()
    }

    override fun needReLogin() {
        finish()
        // The activity is finished first, then AppManager is notified with "relogin" as both
        // arguments.
        AppManager.getInstance().update("relogin","relogin")
    }




    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> finish()
            R.id.bt_confirm ->
                showToast("演示阶段，暂不提交！")
        }
    }
}
