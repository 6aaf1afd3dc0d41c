package com.veltefen.anfang.lib_zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltefen.anfang.R;
import com.veltefen.anfang.TestSupport;
import com.veltefen.anfang.activity.main.MainActivity;
import com.veltefen.anfang.activity.post_zxing.Post_ZxingActivity;
import com.veltefen.anfang.utils.SPUtils;
import com.veltefen.anfang.bean.params.ZxingGetUserParams;
import com.veltefen.anfang.lib_zxing.activity.CaptureActivity;
import com.veltefen.anfang.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.StubData;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    @Test
    public void createdImageReadsBackToItsText() throws Exception {
        String text = "https://service.example/reg?buildid=B001&recordNumber=访001&isOwner=0";
        Bitmap bitmap = CodeUtils.createImage(text, 400, 400, null);
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        RGBLuminanceSource source = new RGBLuminanceSource(400, 400, pixels);
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void captureReturnsTheCodeInAPreviewFrame() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");

        // NV21 frame of the camera's preview size: luminance of the code, then neutral chroma
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix matrix = new QRCodeWriter().encode("EIDQR-TEST", BarcodeFormat.QR_CODE, w, h);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(capture.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(1, result.getIntExtra("result_type", 0));
        assertEquals("EIDQR-TEST", result.getStringExtra("result_string"));
    }

    @Test
    public void captureWithoutACameraReportsFailure() {
        ShadowCamera.clearCameraInfo();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertTrue(capture.isFinishing());
        assertEquals(2, shadowOf(capture).getResultIntent().getIntExtra("result_type", 0));
    }

    /** Logs in as desk, opens the page of the mode (0 home, 1 Bluetooth) and hands it a scan result. */
    private MainActivity scan(int mode, String tag, String result) {
        TestSupport.loginAs("desk", "desk123");
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).save("tag_moshi", mode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        page.onActivityResult(1532, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", result));
        return main;
    }

    /** Waits for the page to open Post_ZxingActivity for qr, opens it and waits for its appeidcode. */
    private Post_ZxingActivity lookupPageFor(MainActivity main, String qr) {
        Intent[] next = new Intent[1];
        TestSupport.awaitMain(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(Post_ZxingActivity.class.getName())) {
                next[0] = started;
            }
            return next[0] != null;
        });
        ZxingGetUserParams params = (ZxingGetUserParams) next[0].getSerializableExtra("eid_params");
        assertEquals(qr, params.getQr_code());
        assertEquals("B001", params.getBuild_id());

        Post_ZxingActivity post = Robolectric.buildActivity(Post_ZxingActivity.class, next[0]).setup().get();
        TextView appeidcode = post.findViewById(R.id.tv_appeidcode);
        TestSupport.awaitMain(() -> StubData.get().qrCodes.get(qr).contentEquals(appeidcode.getText()));
        return post;
    }

    @Test
    public void scanResultOpensTheLookupPage() {
        String qr = StubData.get().qrCodes.keySet().iterator().next();
        Post_ZxingActivity post = lookupPageFor(scan(0, "homeFragment", qr), qr);
        post.findViewById(R.id.bt_confirm).performClick();
        assertEquals("演示阶段，暂不提交！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothPageScanResultOpensTheLookupPage() {
        String qr = StubData.get().qrCodes.keySet().iterator().next();
        lookupPageFor(scan(1, "bluetoothFragment", "{\"qr\":\"" + qr + "\"}"), qr);
    }

    @Test
    public void unknownCodeShowsTheGatewayMessage() {
        scan(0, "homeFragment", "EIDQR-UNKNOWN");
        TestSupport.awaitMain(() -> "二维码无效".equals(ShadowToast.getTextOfLatestToast()));
    }
}
