/*
 * Passes each tag found in NFC reader mode straight to EIDReadCardJNI.readCardFromTag, after
 * logging the current server address.
 */
package com.veltefen.jni;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.veltefen.ralbetix.util.LogUtil;

final class NfcReaderCallback implements NfcAdapter.ReaderCallback {
    final EIDReadCardJNI jni;

    NfcReaderCallback(EIDReadCardJNI jni) {
        this.jni = jni;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        LogUtil.log("   enableReaderMode  onTagDiscovered   ip " + jni.serverIp);
        jni.readCardFromTag(tag);
    }
}
