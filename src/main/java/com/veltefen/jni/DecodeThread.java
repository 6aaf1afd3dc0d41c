package com.veltefen.jni;

import android.os.Message;

import com.veltefen.ralbetix.util.LogUtil;
import com.veltefen.ralbetix.util.NetUtil;

import java.net.UnknownHostException;

/**
 * Resolves the given host off the main thread and posts the result to mainHandler as message 2001.
 */
final class DecodeThread extends Thread {
    final EIDReadCardJNI jni;
    String str;

    public DecodeThread(EIDReadCardJNI jni, String str) {
        this.jni = jni;
        this.str=str;
    }

    @Override
    public final void run() {
        super.run();
        try{
            LogUtil.log("   InetThread  str  " + this.str);
            String ip = NetUtil.encode(this.str);
            Message msg = new Message();
            msg.what = 2001;
            msg.obj = ip;
            this.jni.mainHandler.sendMessage(msg);
        } catch (UnknownHostException urle) {
            EIDReadCardJNI.markServerIpMissing(this.jni);
            EIDReadCardJNI.reportServerIpMissing(this.jni);
        }
    }
}
