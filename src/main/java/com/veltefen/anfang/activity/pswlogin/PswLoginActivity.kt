/*
 * Password login screen. initEvent wires the clicks and, on first launch, shows a protocol dialog
 * whose acceptance is remembered in the "protocol" preference. It then requests the runtime
 * permissions and forwards an already stored User straight to MainActivity. The login click
 * validates username, password and the agreement checkbox, then hands them to the presenter
 * together with the device ID. The presenter's success callback opens MainActivity.
 */
package com.veltefen.anfang.activity.pswlogin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.veltefen.anfang.DialogUtils
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.agreement.AgreementActivity
import com.veltefen.anfang.activity.main.MainActivity
import com.veltefen.anfang.base.base_manager.AppInfo
import com.veltefen.anfang.bean.User
import com.veltefen.anfang.inter.DialogListener
import com.veltefen.anfang.mvp.MVPBaseActivity
import com.veltefen.anfang.utils.SPUtils
import kotlinx.android.synthetic.main.activity_psw_login.*

class PswLoginActivity : MVPBaseActivity<PswLoginContract.View, PswLoginPresenter>(), PswLoginContract.View, View.OnClickListener {
    // Called by the presenter after a successful login; it goes through the base-class helper that
    // starts MainActivity.
    override fun onLoginSuccess() {
        startActivityAddFinish(MainActivity::class.java)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The "data" extra tells the two links apart for AgreementActivity: 0 from tv_to_auth
            // here, 1 from tv_to_private below.
            R.id.tv_to_auth -> {
                val agreementIntent = Intent(this, AgreementActivity::class.java)
                agreementIntent.putExtra("data", 0)
                startActivity(agreementIntent)
            }
            R.id.tv_to_private -> {
                val agreementIntent = Intent(this, AgreementActivity::class.java)
                agreementIntent.putExtra("data", 1)
                startActivity(agreementIntent)
            }
            R.id.bt_login -> {
                // Trimming makes whitespace-only input count as empty; for example, "  " becomes
                // "" and triggers the toast.
                val user = et_user.text.toString().trim()
                if (TextUtils.isEmpty(user)) {
                    showToast("用户名不能为空")
                    return
                }
                val pws = et_pwd.text.toString().trim()
                if (TextUtils.isEmpty(pws)) {
                    showToast("密码不能为空")
                    return
                }
                // The checks run in order (user, password, agreement), and only the first one that
                // fails shows its toast.
                if (!v_cb_private.isChecked) {
                    showToast("请阅读并同意《安防服务协议》及《隐私政策》")
                    return
                }
                // getIMEI returns an empty string when the ID can't be read, so login is still
                // attempted.
                mPresenter.login(user, pws,getIMEI())
            }
        }
    }

    override fun isMain(): Boolean {
        return true
    }

    override fun getContentResId(): Int {
        return R.layout.activity_psw_login
    }

    override fun initEvent() {
        initLoading()
        bt_login.setOnClickListener(this)
        tv_to_auth.setOnClickListener(this)
        tv_to_private.setOnClickListener(this)
        tv_phone.text = "开通账号请拨打4000-000-000"

        val drawable = resources.getDrawable(R.drawable.checkbox_style)
        // setCompoundDrawables uses the drawable's bounds as set, so this fixes the checkbox icon
        // at 50 by 50 pixels.
        drawable.setBounds(0, 0, 50, 50)
        v_cb_private!!.setCompoundDrawables(drawable, null, null, null)


        // The flag defaults to false, so the dialog appears until the user confirms once. Confirm
        // saves true and requests permissions; cancel closes the screen.
        val labelVisible = SPUtils.getInstance(this).get("protocol", false) as Boolean
        if (!labelVisible) {
            DialogUtils.getInstance().showProtocolDialog(getContext(), object : DialogListener {
                override fun confirm() {
                    SPUtils.getInstance(this@PswLoginActivity).save("protocol", true)
                    requestCameraPerm()
                }

                override fun cancel() {
                    finish()
                }

            })
        } else {
            requestCameraPerm()
        }

        // This runs right after the dialog or permission request is started, without waiting for
        // the user to answer, so a stored user is forwarded either way.
        if (AppInfo.getUser(User::class.java) != null) {
            startActivityAddFinish(MainActivity::class.java)
        }
    }


    // On API 23 and above, if any one of the six permissions is missing, all six are requested
    // together. Below that, permissions are granted at install. The request code 81 matches
    // onRequestPermissionsResult.
    private fun requestCameraPerm() {
        /*申请存储、电话、蓝牙和定位权限*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext()!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext()!!, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext()!!, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext()!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext()!!, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext()!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 81)
            }
        }
    }

    // A single denied entry triggers one toast, and nothing else happens. An empty result array,
    // as from a cancelled request, shows no toast.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            81 ->

                if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {//权限请求失败
                    showToast("无所需权限,请在设置中添加权限")
                }
            else -> {
            }
        }
    }




    // Any exception, such as the SecurityException thrown without phone-state permission, is
    // printed and yields an empty string.
    fun getIMEI(): String {
        try {
            val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return telephonyManager.deviceId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
