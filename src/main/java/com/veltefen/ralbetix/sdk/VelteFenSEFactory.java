package com.veltefen.ralbetix.sdk;

import android.content.Context;
import android.os.Handler;

import com.veltefen.jni.EIDReadCardJNI;

public class VelteFenSEFactory {

    /**
     * Builds a reader for the card-reading server at host:port; cid is the 7-character terminal id,
     * times the number of read attempts. Setup errors are posted to handler as read failures.
     */
    public static VelteFenSE getVelteFenSEForNfc(Handler handler, Context context, String cid, String host,
                                                 int port, int times) throws Exception {
        return new VelteFenSE(new EIDReadCardJNI(context, handler, host, port, cid, times));
    }
}
