/*
 * Opens the back camera when the screen resumes, and releases it on pause or destroy. Each preview
 * frame goes to a zxing QR reader until one decodes. The camera and the preview surface arrive in
 * either order, so whichever comes second starts the preview: openCamera checks hasSurface, and
 * surfaceCreated checks camera. Camera.open runs on the main thread, so frames and the finish that
 * follows a decode are handled there too.
 */
package com.veltefen.anfang.lib_zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltefen.anfang.R;
import com.veltefen.anfang.base.BaseActivity;

import java.io.IOException;

/**
 * Scans a QR code with the back camera. Returns extras result_type 1 with result_string when a
 * code is read, or result_type 2 when the camera cannot be opened.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview is started only while it
     * holds, since setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Frame size taken from the camera parameters in openCamera; onPreviewFrame uses it both to
     * bound and to read the luminance plane.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected int getContentResId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is free while the screen is hidden; onResume
        // opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // releaseCamera tolerates a second call, because camera is null after the first.
        releaseCamera();
        super.onDestroy();
    }

    private void openCamera() {
        // Keeps a held camera from being opened a second time.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // Takes the first back-facing camera. If there is none, camera stays null and the
            // screen ends with result_type 2.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    break;
                }
            }
        } catch (RuntimeException e) {
            // no permission, or the camera is in use
            e.printStackTrace();
            camera = null;
        }
        // Reached when there is no back camera or opening failed. The result still carries
        // RESULT_OK, so callers must read result_type to tell success from failure.
        if (camera == null) {
            Intent data = new Intent();
            data.putExtra("result_type", 2);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only where the device lists it; otherwise the default focus mode
        // is kept.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Turn the preview by the sensor's angle less the screen's (Surface.ROTATION_* steps of 90)
        int screen = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Example: a sensor at 90 with the screen at ROTATION_90 (90) gives (90 - 90 + 360) % 360
        // = 0. Adding 360 keeps the result non-negative when the screen angle exceeds the
        // sensor's: 0 - 270 becomes 90.
        camera.setDisplayOrientation((info.orientation - screen + 360) % 360);
        camera.setPreviewCallback(this);
        // Without a surface yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failure here leaves the screen open with no preview and no result.
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Each frame is NV21: its first width * height bytes are the luminance the reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // A frame still queued after release is dropped because camera is null. A short buffer is
        // skipped too: 640 x 480 needs at least 307200 bytes.
        if (camera == null || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        // The whole frame, uncropped and unmirrored: offset 0,0 with full width and height.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame, wait for the next one
            return;
        } finally {
            // Reset in finally, so every attempt, failed or not, starts the reader fresh.
            reader.reset();
        }
        // Released before finishing so no later frame decodes and sets a second result.
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra("result_type", 1);
        intent.putExtra("result_string", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Covers the camera having opened before the surface existed.
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so a later openCamera waits for a new surface instead of attaching a dead one.
        hasSurface = false;
    }
}
