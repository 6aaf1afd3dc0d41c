/*
 * Shows an identity record received through the intent, lets the user choose the normal option or
 * enter a temperature, and submits it through the presenter. initEvent fills the views, masks the
 * phone number into phone_msg and stores the record in identity. onClick depends on both, so it
 * works only after initEvent has run. The presenter then calls back onCommitSuccess or
 * needReLogin, and both close the screen.
 */
package com.veltefen.anfang.activity.post_b

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.view.View

import com.veltefen.anfang.R
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.bean.IdentityBean
import com.veltefen.anfang.mvp.MVPBaseActivity
import kotlinx.android.synthetic.main.activity_post_b.*

class Post_BActivity : MVPBaseActivity<Post_BContract.View, Post_BPresenter>(), Post_BContract.View, View.OnClickListener {

    // Assigned from the "eid_params" extra in initEvent and read with !! throughout the class.
    private var identity: IdentityBean? = null

    override fun getContentResId(): Int {
        return R.layout.activity_post_b
    }

    override fun onCommitSuccess(number: String?) {
        showToast("提交成功")
        finish()
    }

    override fun needReLogin() {
        finish()
        //重新登陆
        AppManager.getInstance().update("relogin", "relogin")
    }

    private var test_type_ismijie: Int = 0//非0时禁止提交

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> finish()
            R.id.bt_confirm//提交数据
            -> {
                if (test_type_ismijie != 0) {
                    showToast("未取消测试数据，需修改代码。")
                    return
                }
                // An empty phone is allowed, but a non-empty one must have at least 11 characters
                // and start with "1"; only a minimum length is checked.
                var str_etPhone = et_phone.text.toString().trim()
                if (!TextUtils.isEmpty(str_etPhone)) {
                    if (str_etPhone.length < 11) {
                        showToast("请输入11位手机号")
                        return
                    }
                }
                if (!TextUtils.isEmpty(str_etPhone)) {
                    var phoneheader: String = str_etPhone.substring(0, 1)
                    if ("1" != phoneheader) {
                        showToast("请输入正确的手机号码")
                        return
                    }
                }
                //未修改脱敏号码时使用原号码
                if (!TextUtils.isEmpty(str_etPhone) && phone_msg != null && phone_msg!!.equals(str_etPhone, false)) {
                    // If the field still shows the masked text, the stored full number is sent
                    // instead, so "138****5678" left unedited becomes "13812345678".
                    str_etPhone = identity!!.phone
                }
                // Any remaining asterisk means the masked text was only partly edited.
                if (!TextUtils.isEmpty(str_etPhone) && str_etPhone.contains("*")) {
                    showToast("请输入正确的手机号码")
                    return
                }

                // The normal option sends status "N" with an empty temperature; the other option
                // sends "Y" with the entered temperature.
                if (rg_normal.checkedRadioButtonId == R.id.rb_normal) {
                    mPresenter.commit(identity!!.nid, str_etPhone, "N", "")
                } else {
                    val str_etHeat = et_heat.text.toString().trim()
                    if (!TextUtils.isEmpty(str_etHeat)) { // 非空
                        // Accepted range is 37.3 to 50 inclusive. A non-numeric entry is
                        // rejected, and an empty entry is submitted as "" with status "Y".
                        val heat = str_etHeat.toDoubleOrNull()
                        if (heat == null || heat > 50 || heat < 37.3) {
                            showToast("体温填写错误，请核查。")
                            return
                        }
                    }
                    mPresenter.commit(identity!!.nid, str_etPhone, "Y", str_etHeat)
                }
            }
        }

    }

    // Holds the exact text put into et_phone, so onClick can tell whether the user changed it.
    private var phone_msg: String? = null
    override fun initEvent() {
        initLoading()
        identity = intent.getSerializableExtra("eid_params") as IdentityBean
        iv_back.setOnClickListener(this)
        bt_confirm.setOnClickListener(this)

        tv_iden_xingming.text = identity!!.name
        tv_iden_code.text = identity!!.idnum

        tv_iden_minzu.text = identity!!.nation

        rg_normal.check(R.id.rb_normal)
        // Only the first two characters of birthDate are shown, so birthDate must have at least
        // two.
        tv_iden_nian.text = identity!!.birthDate.substring(0, 2) + "**"
        tv_iden_xingbie.text = identity!!.sex
        tv_iden_zhuzhi.text = identity!!.address

        if (!TextUtils.isEmpty(identity!!.phone) && identity!!.phone.length >= 11) {
            // Keeps the first three characters and everything from index 7 onward, so an 11-digit
            // number shows 3 digits, four asterisks and its last 4 digits.
            phone_msg = identity!!.phone.substring(0, 3) + "****" + identity!!.phone.substring(7)
            et_phone.setText(phone_msg)
        } else {
            // A phone shorter than 11 characters, or an empty one, is shown unmasked.
            phone_msg = identity!!.phone
            et_phone.setText(phone_msg)
        }

        if (!TextUtils.isEmpty(identity!!.picture)) {
            try {
                // Expects Base64 without line breaks; any decoding exception is logged and leaves
                // the photo unset.
                val bitmapArray: ByteArray = Base64.decode(identity!!.picture, Base64.NO_WRAP)
                iv_iden_photo.setImageBitmap(BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // check() above runs before this listener is set, so the starting visibility of ll_heat
        // comes from the layout.
        rg_normal.setOnCheckedChangeListener { group, checkedId ->
            if (rb_normal.isChecked) {
                ll_heat.visibility = View.GONE
            } else {
                ll_heat.visibility = View.VISIBLE
            }
        }
    }
}
