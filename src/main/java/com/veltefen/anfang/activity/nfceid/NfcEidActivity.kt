/*
 * Reads an identity card over NFC. initEvent creates the SDK reader around mHandler, onResume
 * routes every tag intent to this screen, and onNewIntent hands each intent to the reader. The
 * reader reports back through mHandler. On success, the string it sends goes to the presenter, and
 * onGetUserInfoSuccess then opens the post screen that matches the stored user's logicalOption and
 * closes this one. A needReLogin answer clears the stored user and moves to the login screen.
 */
package com.veltefen.anfang.activity.nfceid

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.post.PostActivity
import com.veltefen.anfang.activity.post_b.Post_BActivity
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity
import com.veltefen.anfang.base.base_manager.AppInfo
import com.veltefen.anfang.bean.IdentityBean
import com.veltefen.anfang.bean.User
import com.veltefen.anfang.mvp.MVPBaseActivity
import com.veltefen.ralbetix.sdk.VelteFenSE
import com.veltefen.ralbetix.sdk.VelteFenSEFactory

/**
 * eID 读卡: reads the visitor's card by NFC foreground dispatch through the SDK, then looks the
 * read id up and opens the post screen.
 */
class NfcEidActivity : MVPBaseActivity<NfcEidContract.View, NfcEidPresenter>(), NfcEidContract.View, View.OnClickListener {

    private val mcid = "YOUR_MCID"
    private val ip = "cardreader.example"
    private val port = 9989
    private var nfcAdapter: NfcAdapter? = null
    private var pi: PendingIntent? = null
    /**
     * Stays null when the factory throws, and then onNewIntent passes tags to nothing.
     */
    private var eid: VelteFenSE? = null
    private var tv_description: TextView? = null

    /**
     * Receives the SDK's read events on the main looper.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                READ_CARD_START -> tv_description!!.text = "开始读卡"
                READ_CARD_SUCCESS -> {
                    tv_description!!.text = "请将访客身份证贴到手机背部NFC感应处"
                    // After a read, the prompt goes back to the place-card text while the
                    // presenter looks up msg.obj, which must be a String.
                    mPresenter.getUserInfo(msg.obj as String)
                }
                READ_CARD_FAILED -> {
                    tv_description!!.text = "读卡失败,请重新贴卡操作。"
                    showToast("读卡失败,请重新贴卡操作")
                }
            }
        }
    }

    /**
     * The what codes that mHandler acts on; messages with any other code change nothing.
     */
    companion object {
        const val READ_CARD_START = 10000001
        const val READ_CARD_SUCCESS = 30000003
        const val READ_CARD_FAILED = 90000009
    }

    override fun getContentResId(): Int {
        return R.layout.activity_nfc_eid
    }

    override fun initEvent() {
        initLoading()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        tv_description = findViewById(R.id.tv_description)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        if (nfcAdapter == null) {
            tv_description!!.text = "设备不支持NFC"
        } else {
            // With SINGLE_TOP, a tag that arrives while this screen is on top is delivered to
            // onNewIntent instead of starting a new instance.
            pi = PendingIntent.getActivity(this, 0,
                    Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)
        }
        try {
            // The reader is created even when the phone has no NFC. A failure is only printed and
            // leaves eid null.
            eid = VelteFenSEFactory.getVelteFenSEForNfc(mHandler, this, mcid, ip, port, 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Null filters and tech lists: every tag comes to this screen while it is in front.
    override fun onResume() {
        super.onResume()
        nfcAdapter?.enableForegroundDispatch(this, pi, null, null)
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch may only stay on while the activity is resumed, so it is turned off
        // here to match the enable in onResume.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        eid?.NFCreadCard(intent)
    }

    override fun onGetUserInfoSuccess(data: IdentityBean?) {
        val user = AppInfo.getUser(User::class.java)
        // Users whose logicalOption is B get Post_BActivity; everyone else, including the case
        // with no stored user, gets PostActivity. The looked-up data travels in the extra
        // eid_params.
        val post = if (user != null && user.logicalOption == "B") Post_BActivity::class.java else PostActivity::class.java
        startActivity(Intent(this, post).putExtra("eid_params", data))
        finish()
    }

    override fun needReLogin() {
        AppInfo.clearUser(User::class.java)
        startActivityAddFinish(PswLoginActivity::class.java)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.iv_back) {
            finish()
        }
    }
}
