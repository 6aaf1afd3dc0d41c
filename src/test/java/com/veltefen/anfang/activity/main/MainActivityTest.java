package com.veltefen.anfang.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltefen.anfang.App;
import com.veltefen.anfang.R;
import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.agreement.AgreementActivity;
import com.veltefen.anfang.activity.pswlogin.PswLoginActivity;
import com.veltefen.anfang.base.base_manager.AppInfo;
import com.veltefen.anfang.base.base_manager.AppManager;
import com.veltefen.anfang.bean.User;
import com.veltefen.anfang.utils.SPUtils;
import com.veltefen.anfang.view.tablayout.CommonTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] PAGES = {"homeFragment", "searchFragment", "mineFragment"};
    private ActivityController<MainActivity> controller;

    @Before
    public void loggedIn() {
        TestSupport.loginAs("desk", "desk123");
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment page(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void assertShown(MainActivity activity, String tag) {
        for (String other : new String[]{"homeFragment", "searchFragment", "bluetoothFragment", "mineFragment"}) {
            assertEquals(other, other.equals(tag), !page(activity, other).isHidden());
        }
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitMain(() -> true);
    }

    private static String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tabsSwitchPagesAndTheModeSurvivesARestart() {
        MainActivity activity = start();
        CommonTabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getChildCount());
        assertShown(activity, "homeFragment");
        for (int i = 2; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            TestSupport.awaitMain(() -> true);
            assertShown(activity, PAGES[i]);
        }

        tabs.getChildAt(2).performClick(); // the mode changes while another tab shows
        TestSupport.awaitMain(() -> true);
        AppManager.getInstance().update(0, "tag_moshi");
        TestSupport.awaitMain(() -> true);
        assertEquals(1, App.modle);
        assertShown(activity, "mineFragment");
        tabs.getChildAt(0).performClick();
        TestSupport.awaitMain(() -> true);
        assertShown(activity, "bluetoothFragment");
        controller.pause().stop().destroy();

        App.modle = 0;
        MainActivity restarted = start();
        assertEquals(1, SPUtils.getInstance(restarted).get("tag_moshi", 0));
        assertShown(restarted, "bluetoothFragment");
        AppManager.getInstance().update(1, "tag_moshi");
        TestSupport.awaitMain(() -> true);
        assertShown(restarted, "homeFragment");
        assertEquals(0, SPUtils.getInstance(restarted).get("tag_moshi", 1));
    }

    @Test
    public void reloginReturnsToTheLoginScreen() {
        MainActivity activity = start();
        AppManager.getInstance().update("relogin", "relogin");
        assertEquals(PswLoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homePageShowsBuildingAndVersionAndLogsOut() {
        MainActivity activity = start();
        View home = page(activity, "homeFragment").getView();
        assertEquals("东区一号楼", ((TextView) home.findViewById(R.id.tv_home_title)).getText().toString());
        assertEquals("V1.0.0", ((TextView) home.findViewById(R.id.tv_version)).getText().toString());

        home.findViewById(R.id.tv_logout).performClick();
        assertEquals("请确认退出登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmLatestDialog();
        assertNull(AppInfo.getUser(User.class));
        assertEquals(PswLoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minePageShowsBuildingOpensAgreementsAndLogsOut() {
        MainActivity activity = start();
        View mine = page(activity, "mineFragment").getView();
        assertEquals("东区一号楼", ((TextView) mine.findViewById(R.id.tv_phone)).getText().toString());
        int[] rows = {R.id.protocol_1, R.id.protocol_2};
        for (int i = 0; i < 2; i++) {
            mine.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("data", -1));
        }
        mine.findViewById(R.id.bt_logout).performClick();
        confirmLatestDialog();
        assertNull(AppInfo.getUser(User.class));
        assertEquals(PswLoginActivity.class.getName(), nextStarted(activity));
    }
}
