/*
 * Home screen that turns an NFC card tap or a QR scan into a visitor lookup and then opens a
 * posting screen. In onResume, when the stored "tag_moshi" mode is 0, it gets the NFC adapter and
 * builds the VelteFenSE reader around mHandler. It then enables either foreground dispatch
 * (need_eid) or the reader's own reader mode, and onPause turns off whichever one was enabled. A
 * success message on mHandler carries a request id to the presenter's getUserInfo, and
 * onGetUserInfoSuccess picks the posting activity from the user's logicalOption. Scanner results
 * go through jpushConfirm to onJpushSuccess instead, and every path relies on the user that
 * initEvent loads.
 */
package com.veltefen.anfang.fragment.home

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcA
import android.nfc.tech.NfcB
import android.nfc.tech.NfcF
import android.nfc.tech.NfcV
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
import com.veltefen.anfang.activity.nfceid.NfcEidActivity
import com.veltefen.anfang.activity.post.PostActivity
import com.veltefen.anfang.activity.post_b.Post_BActivity
import com.veltefen.anfang.activity.post_zxing.Post_ZxingActivity
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity
import com.veltefen.anfang.base.base_manager.AppInfo
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.bean.IdentityBean
import com.veltefen.anfang.bean.User
import com.veltefen.anfang.bean.params.ZxingGetUserParams
import com.veltefen.anfang.inter.DialogListener
import com.veltefen.anfang.inter.UpdataListener
import com.veltefen.anfang.lib_zxing.activity.CaptureActivity
import com.veltefen.anfang.mvp.MVPBaseFragment
import com.veltefen.anfang.utils.SPUtils
import com.veltefen.anfang.utils.UpdataUtils
import com.veltefen.anfang.view.MarqueeTextView
import com.veltefen.ralbetix.sdk.VelteFenReadCardCallBack
import com.veltefen.ralbetix.sdk.VelteFenSE
import com.veltefen.ralbetix.sdk.VelteFenSEFactory

/**
 * Acts as the MVP view for HomePresenter and as the click listener for the home buttons, so the
 * presenter calls the callbacks below.
 */
class HomeFragment : MVPBaseFragment<HomeContract.View, HomePresenter>(), HomeContract.View, View.OnClickListener {

    private var tv_description: TextView? = null
    private var tv_version: TextView? = null
    private var tv_logout: TextView? = null
    private var tv_home_title: MarqueeTextView? = null
    private var tv_eid: TextView? = null
    private var tv_bluetooth: TextView? = null
    private var iv_zxing: ImageView? = null
    /**
     * Request code for the scanner; onActivityResult ignores results that carry any other code.
     */
    private val REQUEST_CODE_ZXING = 1532
    /**
     * Set by initNfc on each onResume in mode 0 and null on devices without NFC; both onResume and
     * onPause check it before touching dispatch.
     */
    internal var nfcAdapter: NfcAdapter? = null
    /**
     * Rebuilt by initEid on every mode-0 resume; stays null if the factory throws before any
     * successful build.
     */
    private var eid: VelteFenSE? = null
    private val mcid = "YOUR_MCID"
    private val ip = "cardreader.example"
    private val port = 9989
    //注册码
    private val keynum = 0

    /**
     * Chooses the NFC path: true uses foreground dispatch and IsoDep reading in this fragment,
     * false hands tags to the reader's reader mode and NFCreadCard.
     */
    private var need_eid: Boolean = false
    /**
     * Makes UpdataUtils.updata run at most once per fragment instance; checkToken is reached only
     * through its onNoVersion callback.
     */
    private var tag_check_version: Boolean = false

    /**
     * Read once in initEvent to show or hide the scan button.
     */
    private var isNeedZxing: Boolean = false
    /**
     * Cached copy of the stored user; the scan and user-info callbacks dereference it with !!, so
     * they need a user stored when initEvent ran.
     */
    private var user: User? = null


    companion object {
        /**
         * Message codes that mHandler switches on.
         */
        val READ_CARD_START = 10000001
        val READ_CARD_SUCCESS = 30000003
        val READ_CARD_FAILED = 90000009
        val READ_CARD_DELAY = 40000004
        /**
         * Lives in the companion, so it is shared by all instances; initNfc fills it and onResume
         * passes it to enableForegroundDispatch.
         */
        private var mFilters: Array<IntentFilter>? = null
        /**
         * Each inner array is a separate tech list, so a tag matches if it supports any one of
         * IsoDep, NfcA, NfcB, NfcF or NfcV.
         */
        private var mTechLists: Array<Array<String>>? = null

        @Throws(Exception::class)
        fun printHexString(b: ByteArray): String {
            var bstr = ""
            run {
                var i = 0
                val length = b.size
                while (i < length) {
                    var hex = Integer.toHexString(b[i].toInt() and 0xFF)//将每个字节&0xff;由于是asll码,所有只有后8位有用
                    // Pads single-digit values so every byte takes exactly two characters.
                    if (hex.length == 1) {
                        hex = '0' + hex
                    }
                    bstr += hex.toUpperCase()
                    i++
                }
            }
            return bstr
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_zxing -> {
                startActivityForResult(Intent(activity, CaptureActivity::class.java), REQUEST_CODE_ZXING)
            }
            R.id.tv_bluetooth -> {
                // Uses the "tag_moshi" key that onResume reads to decide whether NFC reading
                // starts.
                AppManager.getInstance().update(0, "tag_moshi")
            }
            R.id.tv_eid -> {
                // Only the prompt text depends on need_eid; confirming either dialog opens
                // NfcEidActivity.
                if (need_eid) {
                    DialogUtils.getInstance().showTwoChoiceDialog(activity, "确认关闭eID电子证照读取功能?", object : DialogListener {
                        override fun confirm() {
                            startActivityNoFinish(NfcEidActivity::class.java)
                        }

                        override fun cancel() {
                        }
                    })
                } else {
                    DialogUtils.getInstance().showTwoChoiceDialog(activity, "确认开启eID电子证照读取功能?", object : DialogListener {
                        override fun confirm() {
                            startActivityNoFinish(NfcEidActivity::class.java)
                        }

                        override fun cancel() {
                        }
                    })
                }
            }
            R.id.tv_logout -> {
                DialogUtils.getInstance().showTwoChoiceDialog(context, "请确认退出登录", object : DialogListener {
                    override fun confirm() {
                        // Clears the stored user before opening login, then finishes the host
                        // activity so Back cannot return here.
                        AppInfo.clearUser(User::class.java)
                        startActivityNoFinish(PswLoginActivity::class.java)
                        activity!!.finish()

                    }

                    override fun cancel() {

                    }
                })
            }
        }
    }

    /**
     * Presenter callback that does the same sign-out as the logout dialog, without asking first.
     */
    override fun needReLogin() {
        AppInfo.clearUser(User::class.java)
        startActivityNoFinish(PswLoginActivity::class.java)
        activity!!.finish()
    }

    override fun onGetUserInfoSuccess(data: IdentityBean?) {
        // Only an exact "B" selects Post_BActivity; null, empty or any other logicalOption falls
        // through to PostActivity.
        if (!TextUtils.isEmpty(user!!.logicalOption) && user!!.logicalOption == "B") {
            startActivityNoFinish(Post_BActivity::class.java, data)
        } else {
            startActivityNoFinish(PostActivity::class.java, data)
        }
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_home
    }

    override fun initEvent(view: View) {
        // Asks for storage, phone-state, Bluetooth and location permissions.
        initLoading()
        requestCameraPerm()

        if (!tag_check_version) {
            tag_check_version = true
            UpdataUtils.updata(activity, object : UpdataListener {
                override fun onNoVersion() {
                    mPresenter.checkToken()
                }

                override fun onHasVersion() {
                    showToast("系统检测有新版本，建议重新下载后使用。")
                }

            })
        }
        tv_description = view.findViewById(R.id.tv_description)
        tv_version = view.findViewById(R.id.tv_version)
        tv_home_title = view.findViewById(R.id.tv_home_title)
        iv_zxing = view.findViewById(R.id.iv_zxing)
        tv_eid = view.findViewById(R.id.tv_eid)
        tv_bluetooth = view.findViewById(R.id.tv_bluetooth)
        iv_zxing!!.setOnClickListener(this)
        tv_bluetooth!!.setOnClickListener(this)
        tv_eid!!.setOnClickListener(this)
        // Prefixes the version with "V", so "1.2" shows as "V1.2"; the layout's text stays when
        // the version is empty.
        if (!TextUtils.isEmpty(App.getVersion(activity))) {
            tv_version!!.text = "V" + App.getVersion(activity)
        }

        if (isNeedZxing) {
            iv_zxing!!.visibility = View.VISIBLE
        } else {
            iv_zxing!!.visibility = View.GONE
        }

        if (AppInfo.getUser(User::class.java) != null) {
            user = AppInfo.getUser(User::class.java)
            // The title keeps its layout text when buildname is empty.
            if (!TextUtils.isEmpty(user!!.buildname)) {
                tv_home_title!!.text = user!!.buildname
            }
        }

        tv_logout = view.findViewById(R.id.tv_logout)
        tv_logout!!.setOnClickListener(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with no data or no extras are dropped.
        if (requestCode == REQUEST_CODE_ZXING && data != null) {
            val bundle = data.extras ?: return
            // Type 1 carries the decoded text in result_string. An empty text and type 2 both show
            // the read-failure toast, and other types are ignored.
            if (bundle.getInt("result_type") == 1) {
                val result = bundle.getString("result_string")

                if (!TextUtils.isEmpty(result)) {
                    // The presenter answers through onJpushSuccess or onJpushFailed.
                    mPresenter.jpushConfirm(result, user!!.buildId, user!!.buildname)
                } else {
                    showToast("二维码读取失败")
                }
            } else if (bundle.getInt("result_type") == 2) {
                showToast("二维码读取失败")
            }
        }
    }

    override fun onJpushSuccess(data: ZxingGetUserParams?) {
        startActivityNoFinish(Post_ZxingActivity::class.java, data)
    }

    override fun onJpushFailed() {
        showToast("用户授权失败")
    }

    /**
     * Bound to the main looper, so reader messages can update views whatever thread sends them;
     * each branch closes the loading dialog first.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == READ_CARD_START) {//开始读卡
                dissmissDialog()
                tv_description!!.text = "开始读卡"
            } else if (msg.what == READ_CARD_FAILED) {//读卡失败
                dissmissDialog()
                // arg1 holds the failure code, logged as decimal text, e.g. 5 becomes "5".
                val failed = msg.arg1
                mPresenter.addErrorLog("" + failed)
                tv_description!!.text = "读卡失败,请重新贴卡操作。"
                showToast("读卡失败,请重新贴卡操作")
            } else if (msg.what == READ_CARD_SUCCESS) {//读卡成功
                dissmissDialog()
                // obj must be the String request id; any other type throws ClassCastException
                // here.
                onReadSuccess(msg.obj as String)
            } else if (msg.what == READ_CARD_DELAY) {
                dissmissDialog()
            }

        }
    }

    private fun onReadSuccess(reqId: String) {
        // Resets the prompt so the next card can be tapped while the info loads.
        tv_description!!.text = "请将访客身份证贴到手机背部NFC感应处"
        mPresenter.getUserInfo(reqId)
    }

    private fun initEid() {
        try {
            // Passing mHandler is how READ_CARD_* messages reach this fragment.
            eid = VelteFenSEFactory.getVelteFenSEForNfc(this.mHandler, context, mcid, ip, port, 1)
        } catch (e: Exception) {
            // The exception is printed and eid keeps its previous value.
            e.printStackTrace()
        }

    }

    private fun initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)// 判断是否支持NFC
        if (nfcAdapter == null) {
            showToast("设备不支持NFC")
            return
        }
        // When NFC is off, only a toast is shown, and pi, mFilters and mTechLists keep whatever
        // they held before.
        if (nfcAdapter!!.isEnabled) {//判断是否已启用NFC
            // SINGLE_TOP returns tag intents to the running activity instead of a new instance;
            // the mutable flag lets the system add the tag extras.
            pi = PendingIntent.getActivity(context, 0,
                    Intent(context, activity!!.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE)
            val tag = IntentFilter("android.nfc.action.TAG_DISCOVERED")
            val tech = IntentFilter("android.nfc.action.TECH_DISCOVERED")
            mFilters = arrayOf(tag, tech)

            mTechLists = arrayOf(arrayOf(IsoDep::class.java.name), arrayOf(NfcA::class.java.name), arrayOf(NfcB::class.java.name), arrayOf(NfcF::class.java.name), arrayOf(NfcV::class.java.name))
        } else {
            showToast("请在系统设置中先启用NFC功能")
        }
    }


    private var pi: PendingIntent? = null
    override fun onResume() {
        super.onResume()
        // Mode 0 means NFC reading, and any other value skips all NFC setup; the cast needs the
        // stored value to be an Int.
        val modle = SPUtils.getInstance(activity).get("tag_moshi", 0) as Int
        if (modle == 0) {
            initNfc()
            initEid()
            tv_description!!.text = "请将访客身份证贴到手机背部NFC感应处"

            // Catches the exception a null eid would raise, so resume continues.
            try {
                if (nfcAdapter != null) {
                    if (need_eid)
                        nfcAdapter!!.enableForegroundDispatch(activity, pi, mFilters, mTechLists)
                    else
                        eid!!.enableReaderMode(nfcAdapter, activity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A tag can start this activity through the tech-discovered intent. When that happens,
            // the tag is read straight from the intent, once: its action is cleared afterwards.
            if (NfcAdapter.ACTION_TECH_DISCOVERED == activity!!.intent.action) {
                try {
                    if (need_eid) {
                        // IsoDep.get returns null for a tag without IsoDep, and then connect
                        // throws, which the catch below absorbs.
                        val tagFromIntent = activity!!.intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                        val isodep = IsoDep.get(tagFromIntent)
                        isodep.connect()
                        if (isodep.isConnected) {
                            // The reader passes command bytes to these callbacks and uses the
                            // returned bytes as the card's reply; only the type A path talks to
                            // the card.
                            eid!!.ReadCard(2, object : VelteFenReadCardCallBack {
                                override fun transceiveTypeA(bytes: ByteArray): ByteArray {
                                    // After a transceive error the reply is a zero-filled array
                                    // the length of the command.
                                    var outData = ByteArray(bytes.size)
                                    try {
                                        outData = isodep.transceive(bytes)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    return outData
                                }

                                override fun transceiveTypeB(bytes: ByteArray): ByteArray {
                                    return ByteArray(0)
                                }
                            })
                        }
                        // Closed as soon as ReadCard returns, and also when isConnected was false.
                        isodep.close()
                    } else {
                        eid!!.NFCreadCard(activity!!.intent)//交给eID读卡SDK处理
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Clearing the action stops the same intent from being read again on the next
                // resume.
                activity!!.intent.action = null
            }
        }
    }

    /**
     * Uses the same need_eid test as onResume, so it disables the mode that was enabled.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (nfcAdapter != null) {
                if (need_eid) {
                    if (nfcAdapter != null)
                        nfcAdapter!!.disableForegroundDispatch(activity)
                } else {
                    if (eid != null)
                        eid!!.disableReaderMode()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestCameraPerm() {
        // Below API 23 nothing is requested. Otherwise it returns early only when all six
        // permissions are granted, and else requests all six together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    return
                                }
                            }
                        }

                    }

                }

            }
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 0x51)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Handles only the request code sent by requestCameraPerm.
        if (requestCode == 0x51) {
            // an interrupted request delivers empty results; any denied permission gives the message
            if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                showToast("无所需权限,请在设置中添加权限")
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
