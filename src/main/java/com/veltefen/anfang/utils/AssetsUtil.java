/*
 * Reads a bundled asset whole into a string.
 */
package com.veltefen.anfang.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * The whole asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String readAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded once after every byte is read, so a multi-byte character split across two
            // 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty asset also yields an empty string, so callers cannot tell it from a
            // failure.
            return "";
        }
    }
}
