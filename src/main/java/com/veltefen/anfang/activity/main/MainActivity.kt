/*
 * Hosts four fragments in one container and switches tabs by showing one and hiding the rest,
 * driven by the bottom tab layout. A mode value, App.modle, is loaded from SPUtils under
 * "tag_moshi" and decides whether tab 0 shows the home or the bluetooth fragment. The activity
 * listens to AppManager from onStart until onDestroy. In update it moves to the password login
 * screen on "relogin", and flips and saves the mode on "tag_moshi". initEvent must run before
 * showFragment or update, because both dereference the fragment fields with !!.
 */
package com.veltefen.anfang.activity.main

import com.veltefen.anfang.App
import com.veltefen.anfang.BaseTools
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity
import com.veltefen.anfang.base.base_manager.AppManager
import com.veltefen.anfang.fragment.bluetooth.BlueToothFragment
import com.veltefen.anfang.fragment.home.HomeFragment
import com.veltefen.anfang.fragment.mine.MineFragment
import com.veltefen.anfang.fragment.search.SearchFragment
import com.veltefen.anfang.mvp.MVPBaseActivity
import com.veltefen.anfang.utils.SPUtils
import com.veltefen.anfang.view.tablayout.CommonTabLayout
import com.veltefen.anfang.view.tablayout.listener.OnTabSelectListener

/**
 * 首页
 */
class MainActivity : MVPBaseActivity<MainContract.View, MainPresenter>(), MainContract.View, AppManager.AppListener {

    /**
     * These fields stay null until initEvent creates them, and every later use assumes they are
     * set.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mSearchFragment: SearchFragment? = null
    private var mBluetoothFragment: BlueToothFragment? = null
    private var mMineFrament: MineFragment? = null

    override fun getContentResId(): Int {
        return R.layout.activity_main
    }

    override fun initEvent() {
        // The cast assumes the stored value is an Int; the default 0 selects the home page for tab
        // 0.
        App.modle = SPUtils.getInstance(this).get("tag_moshi", 0) as Int
        val currentTabPosition = 0
        val transaction = supportFragmentManager.beginTransaction()
        mHomeFragment = HomeFragment()
        mSearchFragment = SearchFragment()

        mBluetoothFragment = BlueToothFragment()
        mMineFrament= MineFragment()
        // All four fragments share one container, so switching tabs only toggles visibility and
        // each fragment keeps its state.
        transaction.add(R.id.fragment, mHomeFragment!!, "homeFragment")
        transaction.add(R.id.fragment, mSearchFragment!!, "searchFragment")
        transaction.add(R.id.fragment, mBluetoothFragment!!, "bluetoothFragment")
        transaction.add(R.id.fragment, mMineFrament!!, "mineFragment")
        transaction.commit()
        showFragment(currentTabPosition)
        // The presenter must already exist here. Each tab index goes straight to showFragment, so
        // positions are meant to match the three cases handled there.
        BaseTools.setNavigation(findViewById<CommonTabLayout>(R.id.tab_layout),mPresenter!!.titles,
            mPresenter!!.unselected,mPresenter!!.selected,object :OnTabSelectListener{
                override fun onTabSelect(position: Int) {
                    showFragment(position)
                }
                override fun onTabReselect(position: Int) {

                }
            })
        // Highlights the first tab to match the fragment shown by the earlier showFragment call.
        findViewById<CommonTabLayout>(R.id.tab_layout).setCurrentTab(currentTabPosition)
    }

    override fun isMain(): Boolean {
        return true
    }

    /**
     * Tab 0 shows the home page or the bluetooth page depending on App.modle.
     */
    override fun showFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        // A position other than 0, 1 or 2 leaves this transaction empty and never commits it.
        when (position) {
            0 ->
                if (App.modle == 0) {
                    transaction.show(mHomeFragment!!)
                    transaction.hide(mBluetoothFragment!!)
                    transaction.hide(mSearchFragment!!)
                    transaction.hide(mMineFrament!!)
                    // commitAllowingStateLoss lets the switch go through even after state has been
                    // saved; the cost is that the change may be lost on restore.
                    transaction.commitAllowingStateLoss()
                }else{
                    // Sends the refresh tag to AppManager listeners before the bluetooth page
                    // appears; this activity's own update ignores that tag.
                    AppManager.getInstance().update(null, "tag_bluetooth_refresh")
                    transaction.hide(mHomeFragment!!)
                    transaction.show(mBluetoothFragment!!)
                    transaction.hide(mSearchFragment!!)
                    transaction.hide(mMineFrament!!)
                    transaction.commitAllowingStateLoss()
                }
            1 -> {
                transaction.hide(mHomeFragment!!)
                transaction.hide(mBluetoothFragment!!)
                transaction.show(mSearchFragment!!)
                transaction.hide(mMineFrament!!)
                transaction.commitAllowingStateLoss()
            }

            2 -> {
                transaction.hide(mHomeFragment!!)
                transaction.hide(mBluetoothFragment!!)
                transaction.hide(mSearchFragment!!)
                transaction.show(mMineFrament!!)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sends the bluetooth refresh every time the activity comes back to the foreground,
        // whichever tab is showing.
        AppManager.getInstance().update(null,"tag_bluetooth_refresh")
    }

    override fun onStart() {
        super.onStart()
        AppManager.getInstance().addListener(this)
    }

    override fun onDestroy() {
        AppManager.getInstance().removeListener(this)
        super.onDestroy()
    }

    /**
     * A null tag matches neither branch, so the call does nothing.
     */
    override fun update(obj: Any?, tag: String?) {
        if (tag.equals("relogin")) {
            startActivityAddFinish(PswLoginActivity::class.java)
        }else if (tag.equals("tag_moshi")) {
            // obj 0 asks for mode 1, and any other obj, null included, asks for mode 0. A request
            // for the current mode changes nothing; for example, mode 0 with obj 0 saves mode 1
            // and switches tab 0 to bluetooth.
            if (obj == 0){
                if (App.modle == 0) {
                    App.modle = 1
                    SPUtils.getInstance(this).save("tag_moshi", App.modle)
                    // Only tab 0 depends on the mode, so it is redrawn only while it is showing;
                    // on another tab the new mode shows once tab 0 is selected.
                    if (mSearchFragment!!.isHidden && mMineFrament!!.isHidden) showFragment(0)
                }
            }else{
                if (App.modle == 1) {
                    App.modle = 0
                    SPUtils.getInstance(this).save("tag_moshi", App.modle)
                    if (mSearchFragment!!.isHidden && mMineFrament!!.isHidden) showFragment(0)
                }
            }
        }
    }
}
