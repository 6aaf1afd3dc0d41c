/*
 * Displays a QR code that leads to a registration form, then labels it with the visitor's name and
 * access number. initEvent reads the "number" and "data" extras from the launching intent. It uses
 * the IdentityBean's owner and needRecord flags to choose between an owner code, a visitor code,
 * or closing the page.
 */
package com.veltefen.anfang.activity.zxing

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veltefen.anfang.BaseTools
import com.veltefen.anfang.R
import com.veltefen.anfang.bean.IdentityBean
import com.veltefen.anfang.http.EidUrl
import com.veltefen.anfang.lib_zxing.activity.CodeUtils
import com.veltefen.anfang.mvp.MVPBaseActivity

class ZxingActivity : MVPBaseActivity<ZxingContract.View, ZxingPresenter>(), ZxingContract.View, View.OnClickListener {

    private var number: String? = null
    /**
     * Must arrive as a Serializable IdentityBean under "data", because the cast throws if the
     * extra is missing or of another type.
     */
    private lateinit var identity: IdentityBean

    override fun onClick(view: View?) {
        if (view!!.id == R.id.iv_back) {
            finish()
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_zxing
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        number = intent.getStringExtra("number")
        identity = intent.getSerializableExtra("data") as IdentityBean
        val isOwner = identity.owner
        val isFirst = identity.needRecord

        // Owners needing a record get an owner code; owners already recorded close the page; others get a visitor code
        if (!TextUtils.isEmpty(isOwner) && isOwner == "Y" && !TextUtils.isEmpty(isFirst) && isFirst == "Y") {
            // The URL is EidUrl.url_zxing followed by buildid, recordNumber and isOwner=1,
            // rendered as an 800 by 800 bitmap; for number "A12" the query ends
            // "&recordNumber=A12&isOwner=1".
            findViewById<ImageView>(R.id.iv_zxing)!!.setImageBitmap(CodeUtils.createImage(EidUrl.url_zxing + "buildid=" + BaseTools.getBuildId() + "&recordNumber=" + number + "&isOwner=" + 1, 800, 800, null))
        } else if (!TextUtils.isEmpty(isOwner) && isOwner == "Y" && !TextUtils.isEmpty(isFirst) && isFirst == "N") {
            // finish() does not return, so the two labels below are still set on the closing page.
            finish()
        } else {
            // Reached when owner is empty or not "Y", or when an owner's needRecord is neither "Y"
            // nor "N"; the URL carries isOwner=0.
            findViewById<ImageView>(R.id.iv_zxing)!!.setImageBitmap(CodeUtils.createImage(EidUrl.url_zxing + "buildid=" + BaseTools.getBuildId() + "&recordNumber=" + number + "&isOwner=" + 0, 800, 800, null))
        }

        findViewById<TextView>(R.id.tv_name).text = identity.name + "，请扫描二维码自主填写登记信息"
        findViewById<TextView>(R.id.tv_number).text = "访问编号: $number"
    }

}
