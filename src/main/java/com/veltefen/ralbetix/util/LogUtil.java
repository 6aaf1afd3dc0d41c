package com.veltefen.ralbetix.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "VelteFenSE";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
