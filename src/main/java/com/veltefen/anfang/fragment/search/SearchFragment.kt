/*
 * Search tab where a keyword and an optional date are sent to the presenter, with results shown in
 * a list. initEvent binds the views and turns off pull-to-refresh and load-more, so the list
 * changes only through onSearch. The shared field time holds the picked date between the picker,
 * reset and search taps. Results come back through onSearch, and needReLogin sends the user to
 * password login.
 */
package com.veltefen.anfang.fragment.search

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.veltefen.anfang.BaseTools
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity
import com.veltefen.anfang.base.base_adapter.BaseAdapterTools
import com.veltefen.anfang.bean.DataBean
import com.veltefen.anfang.fragment.search.adapter.SearchAdapter
import com.veltefen.anfang.mvp.MVPBaseFragment
import com.veltefen.anfang.utils.SoftKeyboardUtil
import com.jcodecraeer.xrecyclerview.XRecyclerView
import java.text.SimpleDateFormat
import java.util.Date

class SearchFragment : MVPBaseFragment<SearchContract.View, SearchPresenter>(), SearchContract.View, View.OnClickListener {

    var et_search_key: EditText? = null
    var tv_time: TextView? = null
    var tv_time_reset: TextView? = null
    /**
     * Null means no date is chosen; the picker sets it and the reset tap clears it.
     */
    var time: String? = null
    var bt_search: Button? = null
    var search: LinearLayout? = null
    var view_search: XRecyclerView? = null
    /**
     * Stays null until the first non-empty result, because an empty first result only shows a
     * toast.
     */
    var adapter: SearchAdapter? = null
    override fun onSearch(data: ArrayList<DataBean>?) {
        if (adapter == null) {
            if (data != null && data.size > 0) {
                adapter = SearchAdapter(context, R.layout.item_search, data)
                BaseAdapterTools.setRecyclerView(context, view_search, adapter)
            } else {
                showToast("查无数据")
            }
        } else {
            // Later results replace the list even when empty, which clears old rows before the
            // toast.
            adapter!!.setDatas(data)
            adapter!!.notifyDataSetChanged()
            if (data == null || data.size <= 0) {
                showToast("查无数据")
            }
        }
    }

    override fun getContentResId(): Int {
        return R.layout.fragment_search
    }

    override fun initEvent(view: View) {
        initLoading()
        search = view.findViewById(R.id.ll_search)
        et_search_key = view.findViewById(R.id.et_search_key)
        tv_time = view.findViewById(R.id.tv_time)
        tv_time_reset = view.findViewById(R.id.tv_time_reset)
        bt_search = view.findViewById(R.id.bt_search)
        view_search = view.findViewById(R.id.xry_search)
        view_search!!.setPullRefreshEnabled(false)
        view_search!!.setLoadingMoreEnabled(false)

        search!!.setOnClickListener(this)
        tv_time!!.setOnClickListener(this)
        bt_search!!.setOnClickListener(this)
        tv_time_reset!!.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_time -> {
                SoftKeyboardUtil.hideSoftKeyboard(activity)
                BaseTools.showTimeSelecter(
                    context,
                    "请选择时间",
                    System.currentTimeMillis(),
                    object : BaseTools.OnChooseDateListener {
                        override fun OnChooseDat(date: String?) {
                            // Only the leading date part of the chosen value is kept
                            if (lessCurrentTime(date!!.substring(0, 11))) {
                                // The value must have at least 11 characters, or substring throws.
                                time = date.substring(0, 11)
                                tv_time!!.text = time
                                // The reset control is shown only while a date is set.
                                tv_time_reset!!.visibility = View.VISIBLE
                            } else {
                                showToast("请选择当天或之前日期。")
                            }
                        }
                    }
                )
            }
            R.id.bt_search -> {
                SoftKeyboardUtil.hideSoftKeyboard(activity)
                val search_key = et_search_key!!.text.toString().trim()
                if (TextUtils.isEmpty(search_key) && TextUtils.isEmpty(time)) {
                    // When both the keyword and the date are empty, today's date in yyyy-MM-dd is
                    // sent; a keyword with no date sends time as null.
                    mPresenter.search(search_key, getCurrentTime())
                } else {
                    mPresenter.search(search_key, time)
                }
            }
            R.id.tv_time_reset -> {
                SoftKeyboardUtil.hideSoftKeyboard(activity)
                // After a reset, a search with an empty keyword falls back to today again.
                time = null
                tv_time!!.text = "时间"
                tv_time_reset!!.visibility = View.GONE
            }
        }
    }

    override fun needReLogin() {
        // Called by the presenter; opens password login and closes the host activity.
        startActivityNoFinish(PswLoginActivity::class.java)
        activity!!.finish()
    }

    private fun lessCurrentTime(time: String): Boolean {
        val data: Date? = BaseTools.getData(time, "yyyy-MM-dd")
        // Uses <=, so a parsed instant equal to the current millisecond still counts as allowed;
        // getData must not return null here.
        if (data!!.time <= System.currentTimeMillis()) {
            return true
        }
        return false
    }

    fun getCurrentTime(): String {
        // A new formatter is built on each call using the default locale and time zone, so the day
        // follows the device's clock.
        return SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
    }

}
