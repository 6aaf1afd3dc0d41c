/*
 * Profile tab that shows the stored user's building name, opens two agreement pages and handles
 * logout. initEvent binds the views, makes this fragment their click listener and then loads the
 * user. Logout first asks for confirmation. On confirm, when App.modle is 1 it only forwards a tag
 * through AppManager; otherwise it clears the stored user and moves to password login.
 */
package com.veltefen.anfang.fragment.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.veltefen.anfang.App
import com.veltefen.anfang.DialogUtils
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.agreement.AgreementActivity
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity
import com.veltefen.anfang.base.base_manager.AppInfo
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.bean.User
import com.veltefen.anfang.inter.DialogListener
import com.veltefen.anfang.mvp.MVPBaseFragment

class MineFragment : MVPBaseFragment<MineContract.View, MinePresenter>(), MineContract.View, View.OnClickListener {
    private lateinit var tv_phone: TextView
    private lateinit var protocol_1: RelativeLayout
    private lateinit var protocol_2: RelativeLayout
    private lateinit var bt_logout: TextView
    /**
     * Assigned in setUser, which initEvent calls, so it exists once the view is set up.
     */
    private lateinit var user: User

    override fun getContentResId(): Int {
        return R.layout.fragment_mine
    }

    override fun initEvent(view: View) {
        protocol_1 = view.findViewById(R.id.protocol_1)
        protocol_2 = view.findViewById(R.id.protocol_2)
        bt_logout = view.findViewById(R.id.bt_logout)
        tv_phone = view.findViewById(R.id.tv_phone)
        protocol_1.setOnClickListener(this)
        protocol_2.setOnClickListener(this)
        bt_logout.setOnClickListener(this)

        // Runs after tv_phone is bound, because setUser writes into it.
        setUser()
    }

    private fun setUser() {
        user = AppInfo.getUser(User::class.java)
        // When buildname is empty, tv_phone keeps the text from the layout.
        if (!TextUtils.isEmpty(user.buildname)) tv_phone.text = user.buildname
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.protocol_1 -> {
                val intent = Intent(context, AgreementActivity::class.java)
                // The "data" extra tells AgreementActivity which agreement to show: 0 for the
                // first row, 1 for the second.
                intent.putExtra("data", 0)
                startActivity(intent)
            }
            R.id.protocol_2 -> {
                val intent = Intent(context, AgreementActivity::class.java)
                intent.putExtra("data", 1)
                startActivity(intent)
            }
            R.id.bt_logout -> {
                DialogUtils.getInstance().showTwoChoiceDialog(activity, "请确认是否退出登录", object : DialogListener {
                    // Cancel does nothing beyond the dialog closing.
                    override fun cancel() {
                    }

                    override fun confirm() {
                        // In mode 1 the stored user is not cleared here and this screen stays
                        // open; the tag is handed to AppManager instead.
                        if (App.modle == 1) {
                            AppManager.getInstance().update(null, "tag_loginout_bluetooth")
                        } else {
                            // The stored user is removed before the login page starts, and the
                            // host activity then finishes, so back does not return to it.
                            AppInfo.clearUser(User::class.java)
                            startActivityNoFinish(PswLoginActivity::class.java)
                            activity!!.finish()
                        }
                    }

                })
            }
        }
    }
}
