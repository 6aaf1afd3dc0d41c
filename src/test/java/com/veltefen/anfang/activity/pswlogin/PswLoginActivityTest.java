package com.veltefen.anfang.activity.pswlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.veltefen.anfang.R;
import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.agreement.AgreementActivity;
import com.veltefen.anfang.activity.main.MainActivity;
import com.veltefen.anfang.base.base_manager.AppInfo;
import com.veltefen.anfang.bean.User;
import com.veltefen.anfang.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PswLoginActivityTest {

    private PswLoginActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PswLoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(PswLoginActivity.class, launch).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void launcherShowsLoginWithProtocolDialogUntilAccepted() {
        PswLoginActivity activity = start();
        assertNotNull(activity.findViewById(R.id.bt_login));
        assertTrue(dialog().isShowing());

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.awaitMain(() -> true);
        assertEquals(true, SPUtils.getInstance(activity).get("protocol", false));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        AlertDialog first = dialog();
        start();
        assertTrue(first == dialog());
    }

    @Test
    public void refusingTheProtocolClosesTheApp() {
        PswLoginActivity activity = start();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.awaitMain(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserSkipsToTheMainScreen() {
        User user = new User();
        user.setToken("t");
        AppInfo.saveUser(user);
        PswLoginActivity activity = start();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void login(PswLoginActivity activity, String user, String password, boolean agreed) {
        ((EditText) activity.findViewById(R.id.et_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.v_cb_private)).setChecked(agreed);
        activity.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void eachMissingInputStopsTheLoginWithItsToast() {
        PswLoginActivity activity = start();
        login(activity, " ", "desk123", true);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login(activity, "desk", "", true);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login(activity, "desk", "desk123", false);
        assertEquals("请阅读并同意《安防服务协议》及《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goodLoginStoresTheUserAndOpensMain() {
        TestSupport.servers();
        PswLoginActivity activity = start();
        login(activity, "desk", "desk123", true);
        TestSupport.awaitMain(activity::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        User user = AppInfo.getUser(User.class);
        assertEquals("东区一号楼", user.getBuildname());
        assertTrue(user.getToken().length() > 0);
    }

    @Test
    public void refusedLoginShowsTheFailure() {
        TestSupport.servers();
        PswLoginActivity activity = start();
        login(activity, "desk", "wrong", true);
        TestSupport.awaitMain(() -> "登录失败，请检查账户密码，重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppInfo.getUser(User.class));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheServiceAndPrivacyTexts() {
        PswLoginActivity activity = start();
        String[] titles = {"服务协议", "隐私协议"};
        int[] links = {R.id.tv_to_auth, R.id.tv_to_private};
        String previous = null;
        for (int i = 0; i < 2; i++) {
            activity.findViewById(links[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(i, intent.getIntExtra("data", -1));
            AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
            TextView info = agreement.findViewById(R.id.info);
            TestSupport.awaitMain(() -> info.getText().length() > 0);
            assertEquals(titles[i], ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
            assertTrue(!info.getText().toString().equals(previous));
            previous = info.getText().toString();
        }
    }
}
