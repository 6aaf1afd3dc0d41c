/*
 * Stand-in for OkGo's HttpUtils (an HTTP library no registry here serves): only runOnUiThread,
 * which the Bluetooth page uses to bring reader callbacks to the main thread.
 */
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        main.post(runnable);
    }
}
