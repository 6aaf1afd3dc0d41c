/*
 * Tests the eID card-read path against the stub servers. An SDK built through VelteFenSEFactory
 * reports each outcome as a Message to the test's main-looper handler, which keeps a copy of the
 * latest one in result. A read that reaches the server gives what 30000003 with the read id in
 * obj, and a failure gives 90000009 with its code in arg1, which failure() returns before clearing
 * result so the next step waits for a fresh message. The read id is then handed to the home
 * presenter or to the home page's own handler, which look the person up through the backend.
 * card() fakes a type-B card, and field() reaches private members by reflection.
 */
package com.veltefen.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.veltefen.anfang.R;
import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.main.MainActivity;
import com.veltefen.anfang.activity.nfceid.NfcEidActivity;
import com.veltefen.anfang.activity.post.PostActivity;
import com.veltefen.anfang.bean.IdentityBean;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.fragment.home.HomeContract;
import com.veltefen.anfang.fragment.home.HomeFragment;
import com.veltefen.anfang.fragment.home.HomePresenter;
import com.veltefen.ralbetix.sdk.VelteFenReadCardCallBack;
import com.veltefen.ralbetix.sdk.VelteFenSE;
import com.veltefen.ralbetix.sdk.VelteFenSEFactory;
import com.veltefen.ralbetix.util.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubData;

/** Card reads through the eID SDK, its native stand-in and the card-reading server. */
@RunWith(RobolectricTestRunner.class)
public class EidReadCardTest {
    private static final String TERMINAL = "T000001"; // the test's own 7-character terminal id

    /**
     * Latest outcome the SDK reported; null while none is pending, set from the handler and read
     * by awaitResult.
     */
    private final AtomicReference<Message> result = new AtomicReference<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 10000001) { // READ_CARD_START
                // A copy is kept because the Looper recycles the original Message once
                // handleMessage returns, which would clear what, arg1 and obj before the test
                // reads them.
                result.set(Message.obtain(msg));
            }
        }
    };

    @Test
    public void readIdFromTheCardLeadsToThePerson() throws Exception {
        TestSupport.loginAs("desk", "desk123");
        StubData.Person person = StubData.get().people.get(0);

        // The READ BINARY reply is the person's card data followed by the status word 9000, so the
        // read succeeds with that data.
        VelteFenSE se = sdk(TERMINAL, 9989);
        se.ReadCardBT(1, card(person.cardData + "9000"), "EID0001");
        se.ReadCardBT(1, card("6A82"), "EID0001"); // asked again while the first read runs: ignored
        Message read = awaitResult();
        // obj of this message is the read id, which the presenter below turns into the person.
        assertEquals(30000003, read.what);

        AtomicReference<IdentityBean> found = new AtomicReference<>();
        HomePresenter presenter = new HomePresenter();
        presenter.attachView(new HomeView(found));
        presenter.getUserInfo((String) read.obj);
        // Waits for HomeView's onGetUserInfoSuccess, the only place that sets found.
        TestSupport.awaitMain(() -> found.get() != null);
        assertEquals(person.idnum, found.get().getIdnum());
        assertEquals(person.name, found.get().getName());
    }

    @Test
    public void failuresCarryTheirCodes() throws Exception {
        String data = StubData.get().people.get(0).cardData;
        sdk("YOUR_MCID", 9989); // reported as soon as the SDK is built
        // Each failure() call waits for a new failure message, checks its what and returns its
        // code.
        assertEquals(-13003, failure());
        // Only the first argument differs from a read that would succeed, so the code comes from
        // that argument alone.
        sdk(TERMINAL, 9989).ReadCard(3, card(data + "9000"));
        assertEquals(-13009, failure());
        sdk(TERMINAL, 9989).ReadCard(1, card("6A82")); // the card refuses READ BINARY
        assertEquals(-13012, failure());
        // The port is taken from a socket that is closed again at once, so nothing listens there
        // and connecting to it fails.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        sdk(TERMINAL, closedPort).ReadCard(1, card(data + "9000"));
        assertEquals(-20001, failure());
    }

    @Test
    public void homePageOpensThePostScreenOrReportsTheFailure() throws Exception {
        TestSupport.loginAs("desk", "desk123");
        StubData.Person person = StubData.get().people.get(1);
        // The read id is mapped straight to the card data, skipping the SDK, so the backend's
        // lookup under this id finds the second person.
        StubData.get().cardReads.put("0000CAFEFABFABFABFABFABFA", person.cardData);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFragment");
        // The fragment's private handler is the one the SDK reports to, so messages sent to it are
        // handled like a real read.
        Handler homeHandler = (Handler) field(home, "mHandler");
        TestSupport.awaitMain(() -> true);

        // Same shape as a finished read from the SDK: what 30000003 with the read id in obj.
        homeHandler.obtainMessage(30000003, "0000CAFEFABFABFABFABFABFA").sendToTarget();
        AtomicReference<Intent> post = new AtomicReference<>();
        // getNextStartedActivity removes each intent it returns, so intents for other screens are
        // passed over until PostActivity shows up.
        TestSupport.awaitMain(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PostActivity.class.getName().equals(next.getComponent().getClassName())) {
                post.set(next);
            }
            return post.get() != null;
        });
        assertEquals(person.idnum, ((IdentityBean) post.get().getSerializableExtra("eid_params")).getIdnum());
        TextView status = main.findViewById(R.id.tv_description);
        // After opening the post screen the page is back at its prompt to hold a card to the
        // phone.
        assertEquals("请将访客身份证贴到手机背部NFC感应处", status.getText().toString());

        // Clears earlier toasts so showedToast only sees one raised by the failure below.
        ShadowToast.reset();
        // Same shape as an SDK failure: what 90000009 with the code in arg1.
        homeHandler.obtainMessage(90000009, -22003, 0).sendToTarget();
        TestSupport.awaitMain(() -> ShadowToast.showedToast("读卡失败,请重新贴卡操作"));
        // The status line repeats the toast text with a final full stop, which the toast lacks.
        assertEquals("读卡失败,请重新贴卡操作。", status.getText().toString());
        // The page logs the failure to the backend; its addlog branch stores the posted form in
        // logs, so the entry carries the code as errorCode.
        TestSupport.awaitMain(() -> StubData.get().logs.stream().anyMatch(e -> "-22003".equals(e.get("errorCode"))));
    }

    @Test
    public void eidScreenOpensAndGoesBack() {
        NfcEidActivity screen = Robolectric.buildActivity(NfcEidActivity.class).setup().get();
        TestSupport.awaitMain(() -> true);
        // the pages' placeholder terminal id is refused as soon as the SDK is built (-13003)
        assertEquals("读卡失败,请重新贴卡操作。", ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
        // The back arrow finishes the screen.
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Builds the SDK as the pages do and waits until the server's host name is resolved. */
    private VelteFenSE sdk(String terminalId, int port) throws Exception {
        TestSupport.servers();
        VelteFenSE se = VelteFenSEFactory.getVelteFenSEForNfc(handler, RuntimeEnvironment.getApplication(),
                terminalId, "cardreader.example", port, 1);
        // The SDK's private jni field holds the object whose serverIp and errorCode show how far
        // setup got.
        EIDReadCardJNI jni = (EIDReadCardJNI) field(se, "jni");
        // Either condition ends the wait: with a refused terminal id the error is set at once and
        // the host may never be resolved.
        TestSupport.awaitMain(() -> jni.serverIp != null || jni.errorCode != 0);
        return se;
    }

    private int failure() {
        Message m = awaitResult();
        // Without clearing, the next awaitResult would return this same message at once.
        result.set(null);
        assertEquals(90000009, m.what);
        return m.arg1;
    }

    private Message awaitResult() {
        TestSupport.awaitMain(() -> result.get() != null);
        return result.get();
    }

    /** A type-B card that answers SELECT with 9000 and READ BINARY with the given reply. */
    private static VelteFenReadCardCallBack card(String readReply) {
        return new VelteFenReadCardCallBack() {
            @Override
            public byte[] transceiveTypeA(byte[] apdu) {
                // Only type-B exchanges are answered; a type-A attempt gets no reply.
                return null;
            }

            @Override
            public byte[] transceiveTypeB(byte[] apdu) {
                String cmd = HexUtil.bytesToHex(apdu);
                // SELECT (00 A4 04) gets 9000, READ BINARY (00 B0) gets readReply and any other
                // command 6D00, the ISO 7816 status for an instruction not supported; with
                // readReply "6A82" the read itself fails.
                return HexUtil.hexToBytes(cmd.startsWith("00A404") ? "9000" : cmd.startsWith("00B0") ? readReply : "6D00");
            }
        };
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field inherited from a superclass
        // throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * A home view that only records the person found; its other callbacks do nothing and its
     * context is the test application.
     */
    private static final class HomeView implements HomeContract.View {
        private final AtomicReference<IdentityBean> found;

        HomeView(AtomicReference<IdentityBean> found) {
            this.found = found;
        }

        @Override
        public void onGetUserInfoSuccess(IdentityBean data) {
            found.set(data);
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void onJpushSuccess(ZxingGetUserParams params) {
        }

        @Override
        public void onJpushFailed() {
        }

        @Override
        public void needReLogin() {
        }

        @Override
        public void showDialog() {
        }

        @Override
        public void dissmissDialog() {
        }
    }
}
