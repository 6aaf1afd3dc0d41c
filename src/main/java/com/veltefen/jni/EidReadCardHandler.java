/*
 * Handles two codes for EIDReadCardJNI on the looper given at construction. Code 200 starts the
 * read thread. Code 2001 stores the String in msg.obj as serverIp. Any other code is ignored.
 */
package com.veltefen.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltefen.ralbetix.util.LogUtil;

final class EidReadCardHandler extends Handler {
    final EIDReadCardJNI jni;

    EidReadCardHandler(EIDReadCardJNI jni, Looper looper) {
        super(looper);
        this.jni = jni;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                return;
            case 200:
                LogUtil.log("Handler 开始readCard " + this.jni.serverIp);
                EIDReadCardJNI.startReadThread(this.jni);
                return;
            // Case 2001 has no body, so it leaves the switch and reaches the assignment below. The
            // default case and case 200 return first.
            case 2001:
        }
        // 2001: the resolved server address arrives from DecodeThread
        this.jni.serverIp = (String) msg.obj;
        LogUtil.log("  Handler mip " + this.jni.serverIp);
    }
}
