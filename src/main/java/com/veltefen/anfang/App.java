package com.veltefen.anfang;

import android.app.Application;
import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Application entry point; keeps the process-wide instance and the reader mode of the home tab.
 */
public class App extends Application {
    public static App instance;
    /**
     * 0 shows the NFC home page on tab 0, 1 the Bluetooth page; stored under "tag_moshi".
     */
    public static int modle = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so code started from here can already use instance.
        instance = this;
        // Every request through OkHttpUtils shares this client: 10 s to connect, 10 s of silence
        // allowed while reading.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build());
    }

    /**
     * The versionName of the installed app, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
