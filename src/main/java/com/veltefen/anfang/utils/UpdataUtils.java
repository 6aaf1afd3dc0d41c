/*
 * Compares the installed versionCode with the one in a JSON file fetched from
 * EidUrl.eid_http_updata. The network read runs on ThreadPoolManager's pool, and the verdict is
 * posted back to the main looper, so the listener may touch views.
 */
package com.veltefen.anfang.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltefen.anfang.http.EidUrl;
import com.veltefen.anfang.inter.UpdataListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Version check against the version file on the server ({"versionCode": n, ...}).
 */
public class UpdataUtils {

    /**
     * Reads the version file off the main thread and answers on it: onHasVersion when the
     * server's versionCode is greater than the installed one, else (also when the file cannot be
     * read) onNoVersion.
     */
    public static void updata(final Activity activity, final UpdataListener listener) {
        // Bound to the main looper explicitly, so the answer lands there even when updata is
        // called off the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // Stays false on any failure, so a network error, bad JSON or a missing
                // versionCode all read as no new version.
                boolean newer = false;
                try {
                    // Read inside the try, so a failure to read the installed package also counts
                    // as no new version.
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    HttpURLConnection connection = (HttpURLConnection) new URL(EidUrl.eid_http_updata).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A plain GET; a status of 400 or more makes getInputStream throw, which lands
                    // in the catch.
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        JsonObject version = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
                        // Example: installed 12 against a server value of 13 sets newer, while 12
                        // against 12 does not, so only a strictly higher code offers an update. A
                        // missing key gives null here and a NullPointerException, caught below.
                        newer = version.get("versionCode").getAsInt() > installed;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied to a final local because the posted Runnable can only capture effectively
                // final values, and newer is reassigned.
                final boolean hasVersion = newer;
                // Exactly one of the two callbacks runs per call, on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasVersion) {
                            listener.onHasVersion();
                        } else {
                            listener.onNoVersion();
                        }
                    }
                });
            }
        });
    }
}
