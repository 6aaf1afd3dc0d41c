package com.veltefen.ralbetix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.veltefen.jni.EIDReadCardJNI;

/**
 * The SDK's reading entry point; each call hands on to the JNI object it was built on. Results
 * arrive on the handler given to VelteFenSEFactory.
 */
public class VelteFenSE {
    private final EIDReadCardJNI jni;

    VelteFenSE(EIDReadCardJNI jni) {
        this.jni = jni;
    }

    // 读 NFC 标签 (前台分发得到的 Intent)
    public void NFCreadCard(Intent intent) {
        jni.readCardFromIntent(intent);
    }

    public void enableReaderMode(NfcAdapter nfcAdapter, Activity activity) {
        jni.enableReaderMode(nfcAdapter, activity);
    }

    public void disableReaderMode() {
        jni.disableReaderMode();
    }

    // 外设读卡: cardType 0 自动识别, 1 B 类卡, 2 A 类卡
    public void ReadCard(int cardType, VelteFenReadCardCallBack callBack) {
        jni.readCard(cardType, callBack);
    }

    // 蓝牙读卡器读卡, sn 为读卡器序列号
    public void ReadCardBT(int cardType, VelteFenReadCardCallBack callBack, String sn) {
        jni.readCardWithSn(cardType, callBack, sn);
    }
}
