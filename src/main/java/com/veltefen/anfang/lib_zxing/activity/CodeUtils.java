package com.veltefen.anfang.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds QR code images with zxing.
 */
public class CodeUtils {

    /**
     * A black-on-white QR code of the text, w by h pixels, with the logo (if any) at its centre.
     * Returns null when the text cannot be encoded.
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            // Row-major layout: pixel (x, y) sits at y * w + x, so (3, 2) in a width of 100 is
            // index 203.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logo != null) {
                addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the logo at the centre, scaled to a fifth of the code's width.
     */
    private static void addLogo(Bitmap bitmap, Bitmap logo) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int logoW = logo.getWidth();
        int logoH = logo.getHeight();
        // An empty logo is skipped, which also avoids dividing by zero.
        if (logoW == 0 || logoH == 0) {
            return;
        }
        // Example: a 500-pixel code and a 200-pixel logo give 500 / 5 / 200 = 0.5, so the logo
        // draws 100 pixels wide; its height scales by the same factor.
        float scale = w / 5f / logoW;
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale, w / 2f, h / 2f);
        // The logo is placed centred in unscaled coordinates, and scaling about the centre keeps
        // it centred.
        canvas.drawBitmap(logo, (w - logoW) / 2f, (h - logoH) / 2f, null);
    }
}
