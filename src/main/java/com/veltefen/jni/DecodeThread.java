/*
 * Turns the host into an address string with NetUtil.encode on its own thread. It posts the result
 * as message 2001 to the owning EIDReadCardJNI's mainHandler, the code EidReadCardHandler stores
 * as serverIp. An UnknownHostException instead marks the server address as missing and reports it.
 */
package com.veltefen.jni;

import android.os.Message;

import com.veltefen.ralbetix.util.LogUtil;
import com.veltefen.ralbetix.util.NetUtil;

import java.net.UnknownHostException;

final class DecodeThread extends Thread {
    final EIDReadCardJNI jni;
    String host;

    public DecodeThread(EIDReadCardJNI jni, String host) {
        this.jni = jni;
        this.host=host;
    }

    @Override
    public final void run() {
        super.run();
        try{
            LogUtil.log("   InetThread  str  " + this.host);
            String ip = NetUtil.encode(this.host);
            Message msg = new Message();
            msg.what = 2001;
            msg.obj = ip;
            this.jni.mainHandler.sendMessage(msg);
        } catch (UnknownHostException e) {
            EIDReadCardJNI.markServerIpMissing(this.jni);
            EIDReadCardJNI.reportServerIpMissing(this.jni);
        }
    }
}
