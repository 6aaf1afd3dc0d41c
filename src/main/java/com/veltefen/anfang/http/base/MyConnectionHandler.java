/*
 * Turns a worker thread's message into a callback: SUCCESS carries the reply body as msg.obj, and
 * any other what code, ERROR included, goes to onError.
 */
package com.veltefen.anfang.http.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a connection's outcome to its callback on the main thread.
 */
public class MyConnectionHandler extends Handler {
    static final int SUCCESS = 1;
    static final int ERROR = 2;
    private final MyHttpConnectionCallBack callBack;

    public MyConnectionHandler(MyHttpConnectionCallBack callBack) {
        // Bound to the main looper, so callbacks may touch views even though MyHttpConnection
        // posts from its own thread.
        super(Looper.getMainLooper());
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SUCCESS) {
            callBack.onSuccess((String) msg.obj);
        } else {
            callBack.onError();
        }
    }
}
