package com.veltefen.anfang.activity.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.veltefen.anfang.R;
import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.post_b.Post_BActivity;
import com.veltefen.anfang.activity.searchweb.SearchWebActivity;
import com.veltefen.anfang.activity.zxing.ZxingActivity;
import com.veltefen.anfang.activity.zxingsearch.ZxingSearchActivity;
import com.veltefen.anfang.bean.IdentityBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubData;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @Before
    public void loggedIn() {
        TestSupport.loginAs("desk", "desk123");
    }

    /** The person of the stub data, as the backend hands it to the post screens. */
    private static IdentityBean person(String nid) {
        StubData.Person p = StubData.get().findByNid(nid);
        IdentityBean bean = new IdentityBean();
        bean.setNid(p.nid);
        bean.setName(p.name);
        bean.setBirthDate(p.birthDate);
        bean.setPhone(p.phone);
        bean.setOwner(p.owner);
        bean.setNeedRecord(p.needRecord);
        return bean;
    }

    private static <T extends Activity> T open(Class<T> screen, IdentityBean person) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("eid_params", person);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void submit(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void showsTheIdentityMaskedAndAppliesThePhoneAndTemperatureRules() {
        PostActivity activity = open(PostActivity.class, person("P001"));
        assertEquals("19**", ((TextView) activity.findViewById(R.id.tv_iden_nian)).getText().toString());
        assertEquals("138****5678", ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("访客，需要登记！", ((TextView) activity.findViewById(R.id.tv_user_status)).getText().toString());

        submit(activity, "1381234");
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        submit(activity, "23812345678");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        submit(activity, "138*1234567");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rb_abnormal).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_heat).getVisibility());
        for (String heat : new String[]{"36.5", "."}) {
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.et_heat)).setText(heat);
            submit(activity, "138****5678");
            assertEquals(heat, "体温填写错误，请核查。", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.et_heat)).setText("37.3"); // the lowest raised temperature
        submit(activity, "138****5678");
        TestSupport.awaitMain(activity::isFinishing);
    }

    @Test
    public void visitorSubmitOpensTheQrCodeWithTheVisitNumber() {
        PostActivity activity = open(PostActivity.class, person("P001"));
        submit(activity, "138****5678");
        TestSupport.awaitMain(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZxingActivity.class.getName(), next.getComponent().getClassName());

        ZxingActivity qr = Robolectric.buildActivity(ZxingActivity.class, next).setup().get();
        assertEquals("访问编号: " + next.getStringExtra("number"),
                ((TextView) qr.findViewById(R.id.tv_number)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_zxing)).getDrawable());
    }

    @Test
    public void insiderSubmitJustCloses() {
        PostActivity activity = open(PostActivity.class, person("P003"));
        assertEquals("内部人员", ((TextView) activity.findViewById(R.id.tv_user_status)).getText().toString());
        submit(activity, "");
        TestSupport.awaitMain(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void postBSubmitCloses() {
        Post_BActivity activity = open(Post_BActivity.class, person("P002"));
        assertEquals("139****5432", ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        activity.findViewById(R.id.rb_abnormal).performClick();
        ((EditText) activity.findViewById(R.id.et_heat)).setText(".");
        submit(activity, "139****5432");
        assertEquals("体温填写错误，请核查。", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_heat)).setText("37.3");
        submit(activity, "139****5432");
        TestSupport.awaitMain(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrSearchAndWebScreensOpenAndGoBack() {
        for (Class<? extends Activity> screen : new Class[]{ZxingSearchActivity.class, SearchWebActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.iv_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
