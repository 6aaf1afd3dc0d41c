/*
 * Shows one person's identity record from the starting intent, lets the operator confirm or edit a
 * phone number and optionally enter a temperature, then submits the entry through the presenter.
 * initEvent reads the IdentityBean, fills the views with a partly masked birth date and phone,
 * sets a status label from owner and needRecord, and attaches the click and radio listeners.
 * onClick checks the inputs and calls the presenter's commit, and the presenter answers through
 * onCommitSuccess or needReLogin. phone_msg links what is displayed with what is submitted, so an
 * unchanged masked field still sends the real number.
 */
package com.veltefen.anfang.activity.post

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.veltefen.anfang.R
import com.veltefen.anfang.activity.zxing.ZxingActivity
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.bean.IdentityBean
import com.veltefen.anfang.mvp.MVPBaseActivity

class PostActivity : MVPBaseActivity<PostContract.View, PostPresenter>(), PostContract.View, View.OnClickListener {

    /**
     * Set only in initEvent from the "eid_params" extra; every other method reads it, so they all
     * depend on initEvent having run first.
     */
    private lateinit var identity: IdentityBean
    /**
     * Holds the exact text put into the phone field; onClick compares the field against it to tell
     * whether the operator left the number untouched.
     */
    private var phone_msg: String? = null

    /**
     * When 1 or 2, replaces the status label built from the record; 0 keeps the built label.
     */
    private var test_type = 0
    /**
     * Any non-zero value makes the confirm button show a toast and submit nothing.
     */
    private var test_type_ismijie = 0

    override fun getContentResId(): Int {
        return R.layout.activity_post
    }

    /**
     * Only a record with owner "Y" and needRecord "N" closes without opening ZxingActivity; every
     * other combination, including empty or unexpected values, passes the returned number and the
     * whole record to it before closing.
     */
    override fun onCommitSuccess(number: String?) {
        val owner = identity.owner
        val first = identity.needRecord
        if (!TextUtils.isEmpty(owner) && owner == "Y" && !TextUtils.isEmpty(first) && first == "Y") {
            showToast("提交成功")
            val i = Intent(context, ZxingActivity::class.java)
            i.putExtra("number", number)
            i.putExtra("data", identity)
            startActivity(i)
            finish()
        } else if (!TextUtils.isEmpty(owner) && owner == "Y" && !TextUtils.isEmpty(first) && first == "N") {
            showToast("提交成功")
            finish()
        } else {
            //访客
            showToast("提交成功")
            val i = Intent(context, ZxingActivity::class.java)
            i.putExtra("number", number)
            i.putExtra("data", identity)
            startActivity(i)
            finish()
        }
    }

    /**
     * Closes this screen first, then hands the "relogin" key and value to AppManager's update.
     */
    override fun needReLogin() {
        finish()
        AppManager.getInstance().update("relogin", "relogin")
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.bt_confirm -> {
                if (test_type_ismijie != 0) {
                    showToast("未取消测试数据，需修改代码。")
                    return
                }
                val et_phone = findViewById<EditText>(R.id.et_phone)
                // An empty field passes every phone check below and is sent as an empty string.
                var str_etPhone = et_phone.text.toString().trim()
                if (!TextUtils.isEmpty(str_etPhone)) {
                    // Only input that is too short is rejected here; the first-digit check below
                    // needs at least one character, which the non-empty test guarantees.
                    if (str_etPhone.length < 11) {
                        showToast("请输入11位手机号")
                        return
                    }
                }
                if (!TextUtils.isEmpty(str_etPhone)) {
                    val head = str_etPhone.substring(0, 1)
                    if ("1" != head) {
                        showToast("请输入正确的手机号码")
                        return
                    }
                }
                // An untouched masked field, e.g. "138****5678", is replaced by the stored full
                // number so the mask never reaches the presenter; any other text containing "*" is
                // refused next.
                if (!TextUtils.isEmpty(str_etPhone) && phone_msg.equals(str_etPhone)) {
                    str_etPhone = identity.phone
                }
                if (!TextUtils.isEmpty(str_etPhone) && str_etPhone.contains("*")) {
                    showToast("请输入正确的手机号码")
                    return
                }
                val radioGroup = findViewById<RadioGroup>(R.id.rg_normal)
                // The normal choice commits "N" with an empty temperature; the other choice
                // commits "Y" with the entered text.
                if (radioGroup.checkedRadioButtonId == R.id.rb_normal) {
                    mPresenter.commit(identity.nid, str_etPhone, "N", "")
                } else {
                    val et_heat = findViewById<EditText>(R.id.et_heat)
                    val str_etHeat = et_heat.text.toString().trim()
                    // A blank temperature is not checked and is submitted empty; a filled one must
                    // lie between 37.3 and 50 inclusive, so "38.0" passes while "36.5" is refused.
                    if (!TextUtils.isEmpty(str_etHeat)) {
                        // Text that is not a number, such as ".", gives null and is rejected.
                        val heat = str_etHeat.toDoubleOrNull()
                        if (heat == null || heat > 50 || heat < 37.3) {
                            showToast("体温填写错误，请核查。")
                            return
                        }
                    }
                    mPresenter.commit(identity.nid, str_etPhone, "Y", str_etHeat)
                }
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }


    override fun initEvent() {
        initLoading()
        // The cast assumes the starting intent carries an IdentityBean under "eid_params"; a
        // missing or different extra makes it fail.
        identity = intent.getSerializableExtra("eid_params") as IdentityBean

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<Button>(R.id.bt_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_iden_xingming).text = identity.name
        findViewById<TextView>(R.id.tv_iden_code).text = identity.idnum
        findViewById<TextView>(R.id.tv_iden_minzu).text = identity.nation
        // Shows only the first two characters of birthDate followed by "**", so birthDate needs at
        // least two characters; month and day always show as "*".
        findViewById<TextView>(R.id.tv_iden_nian).text = identity.birthDate.substring(0,2)+"**"
        findViewById<TextView>(R.id.tv_iden_yue).text = "*"
        findViewById<TextView>(R.id.tv_iden_ri).text = "*"
        findViewById<TextView>(R.id.tv_iden_xingbie).text = identity.sex
        findViewById<TextView>(R.id.tv_iden_zhuzhi).text = identity.address
        findViewById<RadioGroup>(R.id.rg_normal).check(R.id.rb_normal)
        val owner = identity.owner
        val first = identity.needRecord
        // Uses the same owner/needRecord branching as onCommitSuccess, so the label matches what
        // happens after submission.
        if (!TextUtils.isEmpty(owner) && owner == "Y" && !TextUtils.isEmpty(first) && first == "Y") {
            findViewById<TextView>(R.id.tv_user_status).text ="内部人员首次返回，需要登记！"
            findViewById<TextView>(R.id.tv_user_status).setTextColor(Color.RED)
        } else if (!TextUtils.isEmpty(owner) && owner == "Y" && !TextUtils.isEmpty(first) && first == "N") {
            //内部人员
            findViewById<TextView>(R.id.tv_user_status).text ="内部人员"
            findViewById<TextView>(R.id.tv_user_status).setTextColor(Color.parseColor("#05BCA5"))
        } else {
            //访客
            findViewById<TextView>(R.id.tv_user_status).text ="访客，需要登记！"
            findViewById<TextView>(R.id.tv_user_status).setTextColor(Color.RED)
        }

        //这里需要判断下是否检测通过，以显示身份之一
        if (test_type != 0) {
            if (test_type == 1) {
                //内部人员首次返回
                findViewById<TextView>(R.id.tv_user_status).text ="内部人员首次返回，需要登记！"
                findViewById<TextView>(R.id.tv_user_status).setTextColor(Color.RED)
            } else if (test_type == 2) {
                //内部人员
                findViewById<TextView>(R.id.tv_user_status).text ="内部人员"
                findViewById<TextView>(R.id.tv_user_status).setTextColor(Color.parseColor("#05BCA5"))
            }
        }
        // The company line is hidden when remarks is empty and shows the remarks otherwise.
        if (TextUtils.isEmpty(identity.remarks)) {
            findViewById<TextView>(R.id.tv_user_company).visibility = View.GONE
            findViewById<TextView>(R.id.tv_user_company).text = ""
        } else {
            findViewById<TextView>(R.id.tv_user_company).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_user_company).text = identity.remarks
        }


        // Numbers of 11 or more characters are masked: "13812345678" keeps indices 0–2 and from 7
        // onward, giving "138****5678"; shorter or empty numbers are shown as they are.
        if (TextUtils.isEmpty(identity.phone) || identity.phone.length < 11) {
            phone_msg = identity.phone
            findViewById<EditText>(R.id.et_phone).setText(phone_msg)
        } else {
            //隐藏号码
            phone_msg = identity.phone.substring(0, 3) + "****" + identity.phone.substring(7)
            findViewById<EditText>(R.id.et_phone).setText(phone_msg)
        }
        // inTimes is shown plus one, so a stored 2 displays as the third time today.
        findViewById<TextView>(R.id.tv_times).text = "今日第" + (identity.inTimes + 1) + "次"
        if (!TextUtils.isEmpty(identity.picture)) {
            try {
                // A decoding failure is only logged, and the photo view keeps whatever image it
                // already had.
                val decode = Base64.decode(identity.picture, Base64.NO_WRAP)
                findViewById<ImageView>(R.id.iv_iden_photo).setImageBitmap(BitmapFactory.decodeByteArray(decode, 0, decode.size))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val confirm = findViewById<Button>(R.id.bt_confirm)
        confirm.isClickable = true

        // This listener is attached after the earlier check of rb_normal, so that first selection
        // does not pass through it and the heat row starts with the visibility set in the layout.
        findViewById<RadioGroup>(R.id.rg_normal).setOnCheckedChangeListener { group, checkedId ->
            if (findViewById<RadioButton>(R.id.rb_normal).isChecked) {
                findViewById<LinearLayout>(R.id.ll_heat).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_heat).visibility = View.VISIBLE
            }
        }
    }
}
