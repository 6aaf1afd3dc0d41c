/*
 * Home screen that drives a Bluetooth card reader through the IDOCRBT singleton and also starts a
 * QR-code authorisation. When AppManager sends the refresh tag in reader mode, the screen requests
 * permissions, sets up the reader SDK with one shared callback object, and checks the Bluetooth
 * adapter. The user then picks a device in DeviceListActivity, and that screen's result starts the
 * connection through a main-looper handler. A successful card read passes the SDK's string to the
 * presenter, and its user-info result opens one of two post screens. The follow-up to a disconnect
 * runs in the SDK's onDisconnect callback, so tag_dialog_type carries the pending action (logout,
 * mode switch or reconnect) from the click that started it.
 */
package com.veltefen.anfang.fragment.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.veltefen.anfang.App
import com.veltefen.anfang.DialogUtils
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.bluetooth.DeviceListActivity
import com.veltefen.anfang.activity.bluetooth.bean.BTData
import com.veltefen.anfang.activity.post.PostActivity
import com.veltefen.anfang.activity.post_b.Post_BActivity
import com.veltefen.anfang.activity.post_zxing.Post_ZxingActivity
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity
import com.veltefen.anfang.base.base_manager.AppInfo
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.bean.IdentityBean
import com.veltefen.anfang.bean.QrBean
import com.veltefen.anfang.bean.User
import com.veltefen.anfang.bean.params.ZxingGetUserParams
import com.veltefen.anfang.http.BlueToothErrorCode
import com.veltefen.anfang.inter.DialogListener
import com.veltefen.anfang.lib_zxing.activity.CaptureActivity
import com.veltefen.anfang.mvp.MVPBaseFragment
import com.veltefen.anfang.view.MarqueeTextView
import com.google.gson.Gson
import com.ralbetix.bt.IDOCRBT
import com.ralbetix.bt.IDOCRBTCallBack
import com.lzy.okgo.utils.HttpUtils

class BlueToothFragment : MVPBaseFragment<BlueToothContract.View, BlueToothPresenter>(), BlueToothContract.View, AppManager.AppListener, View.OnClickListener {


    /**
     * Reader SDK settings, used only by initBT together with ip and port.
     */
    private var mcid = "YOUR_MCID"

    private var ip = "reader-gateway.example"

    private var port = 9989
    /**
     * REQUEST_CODE_ZXING and SETTING_BT are request codes that onActivityResult uses to tell the
     * scanner result from the device-picker result.
     */
    private var REQUEST_CODE_ZXING = 1532
    private val envIdCode = 52302

    /**
     * True when isBT finds no adapter or a disabled one, and connBT then refuses to open the
     * picker. It starts false, so connBT opens the picker if isBT has not run yet.
     */
    private var btType: Boolean = false

    private val SETTING_BT = 22
    private val MESSAGE_BT_LJ = 202

    /**
     * Every path that calls disConnect first sets this field, so onDisconnect knows which
     * follow-up to run.
     */
    var tag_dialog_type = "0"

    /**
     * An AppManager broadcast. A null or unknown tag matches neither branch and does nothing.
     * Reader setup runs only when App.modle is 1. initBT is wrapped so that an SDK exception is
     * printed and isBT still runs.
     */
    override fun update(obj: Any?, tag: String?) {
        if (tag.equals("tag_bluetooth_refresh")) {
            if (App.modle == 1) {
                requestCameraPerm()
                try {
                    initBT()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                isBT()
            }
        } else if (tag.equals("tag_loginout_bluetooth")) {
            loginOut()
        }
    }

    /**
     * When connected, logout is deferred: the user is cleared only in onDisconnect, after the
     * reader reports the link is down. Otherwise it happens at once.
     */
    private fun loginOut() {
        if (IDOCRBT.getInstance().isConnect()) {//断开蓝牙成功执行退出登录操作
            showDialog()
            // Set before disConnect so the value is already in place when the callback reads it.
            tag_dialog_type = "1"
            IDOCRBT.getInstance().disConnect()
        } else {
            //清除账号密码
            AppInfo.clearUser(User::class.java)

            startActivityNoFinish(PswLoginActivity::class.java)

            // The host activity is finished after the login screen starts, so the old screen is
            // not left on the back stack.
            activity!!.finish()
        }
    }

    /**
     * Runs on the main looper. The MESSAGE_BT_LJ message sent from onActivityResult connects to
     * the device saved in BTData, and does nothing if no device was saved.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MESSAGE_BT_LJ -> {
                    if (BTData.getmBD() != null)
                        IDOCRBT.getInstance().connectBT(BTData.getmBD())
                }
            }
        }
    }

    private var iv_zxing: ImageView? = null
    private var tv_home_title: MarqueeTextView? = null
    private var tv_connect: TextView? = null
    private var tv_dissconnect: TextView? = null
    private var tv_nfc: TextView? = null

    private var tv_nfc_name: TextView? = null

    private var tv_readcard: TextView? = null
    private var tv_bluetooth: TextView? = null
    private var tv_version: TextView? = null
    private var tv_logout: TextView? = null

    private var tv_eid: TextView? = null
    /**
     * Toggled only by the tv_eid confirmation dialogs.
     */
    private var need_eid = false//是否需要读取eID电子证照

    /**
     * While false, initEvent hides the scan icon, so the QR flow cannot be started from this
     * screen.
     */
    private var isNeedZxing = false

    private var user: User? = null

    override fun getContentResId(): Int = R.layout.fragment_home_bluetooth

    /**
     * Binds views, wires clicks and shows the version and building name. Registering with
     * AppManager comes last, so update (which writes to tv_nfc) can only be called after the views
     * are bound.
     */
    override fun initEvent(view: View) {
        initLoading()


        tv_nfc = view.findViewById(R.id.tv_nfc)
        tv_version = view.findViewById(R.id.tv_version)
        tv_home_title = view.findViewById(R.id.tv_home_title)
        iv_zxing = view.findViewById(R.id.iv_zxing)
        tv_nfc_name = view.findViewById(R.id.tv_nfc_name)

        tv_connect = view.findViewById(R.id.tv_connect)
        tv_readcard = view.findViewById(R.id.tv_readcard)
        tv_dissconnect = view.findViewById(R.id.tv_dissconnect)
        tv_bluetooth = view.findViewById(R.id.tv_bluetooth)
        tv_logout = view.findViewById(R.id.tv_logout)
        tv_eid = view.findViewById(R.id.tv_eid)

        tv_logout!!.setOnClickListener(this)
        tv_dissconnect!!.setOnClickListener(this)
        tv_connect!!.setOnClickListener(this)
        tv_readcard!!.setOnClickListener(this)
        tv_bluetooth!!.setOnClickListener(this)
        iv_zxing!!.setOnClickListener(this)
        tv_eid!!.setOnClickListener(this)

        // The version label is left unchanged when App.getVersion returns null or empty.
        if (!TextUtils.isEmpty(App.getVersion(activity)))
            tv_version!!.setText("V" + App.getVersion(activity))

        if (isNeedZxing) { //是否需要显示二维码
            iv_zxing!!.setVisibility(View.VISIBLE)
        } else {
            iv_zxing!!.setVisibility(View.GONE)
        }
        // The stored user is read once here. Later uses of user (onGetUserInfoSuccess, the QR
        // result) depend on it having been present at this point.
        if (AppInfo.getUser(User::class.java) != null) {
            user = AppInfo.getUser(User::class.java)
            if (!TextUtils.isEmpty(user!!.buildname)) {
                tv_home_title!!.setText(user!!.buildname)
            }
        }
        AppManager.getInstance().addListener(this)
    }

    private fun initBT() {
        // Each SDK callback below posts its work with HttpUtils.runOnUiThread before touching
        // views. Every one of them closes the loading dialog that the triggering click opened.
        IDOCRBT.getInstance().initBT(App.instance, mcid, ip, port, 5, object : IDOCRBTCallBack {
            override fun onSuccess(s: String) {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()

                    tv_nfc!!.setText("读卡成功")

                    // The presenter resolves the read result; success arrives in
                    // onGetUserInfoSuccess and an expired session arrives in needReLogin.
                    mPresenter.getUserInfo(s)
                })

            }

            override fun onFailed(errorCode: Int) {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()

                    // The numeric code is turned into text by BlueToothErrorCode. The raw code is
                    // also sent to the presenter's error log as a string.
                    tv_nfc!!.setText("错误信息：" + BlueToothErrorCode.getErrorMessage(errorCode))

                    mPresenter.addErrorLog("" + errorCode)

                    showToast("错误信息：" + BlueToothErrorCode.getErrorMessage(errorCode))
                })

            }

            override fun onConnectSuccess() {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()
                    try {

                        // The device name is shown only when BTData holds a device with a
                        // non-empty name. Otherwise the label is cleared rather than left showing
                        // a previous device.
                        if (BTData.getmBD() != null) {
                            if (!TextUtils.isEmpty(BTData.getmBD().name)) {
                                tv_nfc_name!!.setText("当前连接设备:" + BTData.getmBD().name)
                            } else {
                                tv_nfc_name!!.setText("")
                            }
                        } else {
                            tv_nfc_name!!.setText("")
                        }
                        tv_nfc!!.setText("连接蓝牙设备成功")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }

            override fun onConnectFailed() {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()
                    tv_nfc!!.setText("蓝牙设备连接失败，请确保设备已开机！")

                    showToast("蓝牙设备连接失败，请确保设备已开机！")
                })
            }

            override fun onDisconnect() {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()
                    tv_nfc_name!!.setText("")
                    tv_nfc!!.setText("蓝牙设备已断开！")
                    showToast("蓝牙设备已断开")

                    // tag_dialog_type records why disConnect was called, so this shared disconnect
                    // callback can pick the follow-up: "1" logout, "2" mode switch, "3" reconnect,
                    // "0" (or any other value) nothing more. It is reset here, so a later
                    // unsolicited disconnect has no follow-up.
                    val type = tag_dialog_type
                    tag_dialog_type = "0"
                    when (type) {
                        "1" -> {//退出登录操作
                            //清除账号密码
                            AppInfo.clearUser(User::class.java)
                            startActivityNoFinish(PswLoginActivity::class.java)
                            activity!!.finish()
                        }
                        "2" -> {
                            AppManager.getInstance().update(1, "tag_moshi")
                        }

                        "3" -> {
                            showDialog()
                            connBT()
                        }
                    }
                })
            }

            override fun onReadCardFailed() {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()
                    tv_nfc!!.setText("读卡失败,请重新操作！")
                    showToast("读卡失败,请重新操作！")

                })
            }

            override fun btNotConnect() {
                HttpUtils.runOnUiThread(Runnable {
                    dissmissDialog()
                    tv_nfc!!.setText("请先连接蓝牙设备！")
                    showToast("请先连接蓝牙设备！")

                })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        dissmissDialog()
    }

    override fun onClick(v: View?) {
        // Every listener registered in initEvent is handled here. Most reader actions first check
        // isConnect, and only show the loading dialog when an SDK call will follow.
        when (v!!.id) {
            R.id.iv_zxing -> {
                startActivityForResult(
                    Intent(
                        activity,
                        CaptureActivity::class.java
                    ), REQUEST_CODE_ZXING
                )
            }

            R.id.tv_bluetooth -> {

                // Switching mode while connected waits for onDisconnect (type "2") to broadcast
                // tag_moshi. When not connected, the broadcast goes out at once.
                if (IDOCRBT.getInstance().isConnect()) {
                    showDialog()
                    tv_nfc!!.setText("蓝牙设备断开中,请稍候")
                    tag_dialog_type = "2"
                    IDOCRBT.getInstance().disConnect()
                } else {
                    AppManager.getInstance().update(1, "tag_moshi")
                }
            }

            R.id.tv_connect -> {

                // Reconnecting while connected asks first and then disconnects with type "3", so
                // onDisconnect opens the device picker. When not connected, the picker opens
                // straight away.
                if (IDOCRBT.getInstance().isConnect()) {
                    DialogUtils.getInstance().showTwoChoiceDialog(activity, "确认断开当前蓝牙设备吗?", object : DialogListener {
                        override fun confirm() {
                            // Connection state is checked again because it may have changed while
                            // the dialog was open.
                            if (IDOCRBT.getInstance().isConnect()) {

                                showDialog()
                                tag_dialog_type = "3"
                                IDOCRBT.getInstance().disConnect()
                            } else {

                                showDialog()
                                connBT()
                            }
                        }

                        override fun cancel() {

                        }

                    })
                } else {

                    showDialog()
                    connBT()
                }

            }

            R.id.tv_dissconnect -> {

                if (IDOCRBT.getInstance().isConnect()) {
                    showDialog()
                    tv_nfc!!.setText("蓝牙设备断开中,请稍候")
                    // A plain disconnect clears any pending follow-up, so onDisconnect only
                    // updates the labels.
                    tag_dialog_type = "0"
                    IDOCRBT.getInstance().disConnect()
                } else {
                    showToast("请先连接蓝牙设备!")
                }
            }

            R.id.tv_readcard -> {

                if (IDOCRBT.getInstance().isConnect()) {
                    showDialog()
                    // The outcome arrives through onSuccess, onFailed or onReadCardFailed, each of
                    // which closes the dialog.
                    tv_nfc!!.setText("开始读卡")


                    if(need_eid){
                        IDOCRBT.getInstance().readCard()
                    } else{
                        IDOCRBT.getInstance().readCard()
                    }

                } else {
                    showToast("请先连接蓝牙设备!")
                }
            }

            R.id.tv_eid -> {

                // Each direction asks for confirmation. Cancel leaves need_eid and the label
                // unchanged.
                if (need_eid) {
                    DialogUtils.getInstance().showTwoChoiceDialog(activity, "确认关闭eID电子证照读取功能?", object : DialogListener {
                        override fun confirm() {
                            need_eid = false
                            tv_eid!!.setText("eID电子证照读取已关闭")
                        }

                        override fun cancel() {
                        }
                    })
                } else {
                    DialogUtils.getInstance().showTwoChoiceDialog(activity, "确认开启eID电子证照读取功能?", object : DialogListener {
                        override fun confirm() {
                            need_eid = true
                            tv_eid!!.setText("eID电子证照读取已开启")
                        }

                        override fun cancel() {
                        }
                    })
                }
            }

            R.id.tv_logout -> {//退出登录
                DialogUtils.getInstance().showTwoChoiceDialog(activity, "请确认退出登录", object : DialogListener {
                    override fun confirm() {
                        loginOut()
                    }

                    override fun cancel() {
                    }

                })
            }

        }
    }

    /**
     * Called after showDialog. When Bluetooth is unusable it closes that dialog itself; otherwise
     * the dialog stays open until onActivityResult or onResume closes it.
     */
    fun connBT() {
        if (btType) {
            dissmissDialog()
            tv_nfc!!.setText("蓝牙功能不可使用！")
            showToast("蓝牙功能不可使用！")
        } else {
            startActivityForResult(Intent(App.instance, DeviceListActivity::class.java), SETTING_BT)
        }
    }

    /**
     * The listener is removed first so no more broadcasts reach a dying fragment. Any SDK
     * exception from disconnect or release is printed and does not stop super.onDestroy.
     */
    override fun onDestroy() {
        AppManager.getInstance().removeListener(this)
        try {
            IDOCRBT.getInstance().disConnect()
            IDOCRBT.getInstance().release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Same sign-out steps as loginOut's not-connected branch, but the reader is not disconnected.
     */
    override fun needReLogin() {
        //清除账号密码
        AppInfo.clearUser(User::class.java)
        startActivityNoFinish(PswLoginActivity::class.java)
        activity!!.finish()
    }

    override fun onGetUserInfoSuccess(useInfoBean: IdentityBean?) {
        // Only a logicalOption of exactly "B" opens Post_BActivity. An empty, null or any other
        // value opens PostActivity.
        if (!TextUtils.isEmpty(user!!.logicalOption) && user!!.logicalOption == "B") {
            startActivityNoFinish(Post_BActivity::class.java, useInfoBean)
        } else {
            startActivityNoFinish(PostActivity::class.java, useInfoBean)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs for every request code, so backing out of the device picker or the scanner still
        // clears the loading dialog.
        dissmissDialog()

        if (requestCode == REQUEST_CODE_ZXING) {
            if (data == null)
                return

            var bundle = data.extras
            if (bundle == null) {
                return
            } else {
                // result_type 1 means a decoded string and 2 means a failed scan. Any other value,
                // like a missing extra (getInt returns 0), is ignored with no message.
                if (bundle.getInt("result_type") == 1) {
                    var jsResult = bundle.getString("result_string")
                    if (!TextUtils.isEmpty(jsResult)) {
                        try {
                            // The scanned text must be JSON for QrBean. A parse exception or an
                            // empty string ends in the same toast.
                            val qrBean = Gson().fromJson(jsResult, QrBean::class.java)
                            mPresenter.jpushConfirm(qrBean, user!!.buildId, user!!.buildname)
                        } catch (e: Exception) {
                            showToast("二维码读取失败")
                        }

                    } else {
                        showToast("二维码读取失败")
                    }

                } else if (bundle.getInt("result_type") == 2) {
                    showToast("二维码读取失败")
                }
            }
        } else if (requestCode == SETTING_BT) {
            // Only RESULT_OK starts a connect. A zero-delay message hands the connect to mHandler,
            // which runs it on a later pass of the main loop.
            if (resultCode == Activity.RESULT_OK) {
                tv_nfc!!.setText("  设备连接中,请稍候...")
                mHandler.sendEmptyMessageDelayed(MESSAGE_BT_LJ, 0)
            }
        }
    }


    /**
     * 获取蓝牙类型
     */
    private fun isBT() {
        // Reset first, so a new check after the user turns Bluetooth on clears an earlier block.
        // The null and disabled cases set the same flag but show different toasts, and the second
        // test is guarded so it never touches a null adapter.
        btType = false
        var blueadapter = BluetoothAdapter.getDefaultAdapter()
        if (blueadapter == null) {
            btType = true
            showToast("设备无蓝牙")
        }
        if (blueadapter != null && blueadapter.isEnabled() == false) {
            btType = true
            showToast("蓝牙未打开,请在设置中打开蓝牙")
        }
    }

    /**
     * The presenter's jpushConfirm result: success opens the QR post screen with the returned
     * parameters, and failure only shows a toast.
     */
    override fun onJpushSuccess(useInfoBean: ZxingGetUserParams?) {
        startActivityNoFinish(Post_ZxingActivity::class.java, useInfoBean)
    }

    override fun onJpushFailed() {
        showToast("用户授权失败")
    }

    /**
     * 请求权限
     */
    private fun requestCameraPerm() {
        // Runtime checks run only on API level M and above. If any one of the six permissions is
        // missing, all six are requested together under code 0x51, which
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.BLUETOOTH
                    , Manifest.permission.BLUETOOTH_ADMIN
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION), 0x51)
            }

        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any denied permission gives the message.
        if (requestCode == 0x51 && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            showToast("无所需权限,请在设置中添加权限")
        }
    }

}
