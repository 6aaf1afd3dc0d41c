package com.veltefen.jni;

import com.veltefen.ralbetix.util.LogUtil;

final class ReadCardTask implements Runnable {
    final EIDReadCardJNI jni;

    ReadCardTask(EIDReadCardJNI jni) {
        this.jni = jni;
    }

    @Override
    public final void run() {
        // i holds the last connect or read result; a positive value ends the loop as a success.
        int i = 0;
        // Reset so each run gets its own attempt count against readLength.
        this.jni.lastError=0;
        while (true) {
            try {
                if (i > 0) break;
                LogUtil.log("  while 1  " + this.jni.serverIp);
                i = EIDReadCardJNI.openTcp(this.jni, this.jni.serverIp, this.jni.serverPort);
                LogUtil.log("   11111111111111  tcpflag " + i);
                // Zero from connectTcp means connected; any other value is reported as the failure
                // code and ends the task.
                if (i == 0) {
                    LogUtil.log("tcpflag    " + i);
                    this.jni.timestamp = System.currentTimeMillis();
                    this.jni.reqId = EIDReadCardJNI.loadReqId(this.jni, this.jni.context);
                    LogUtil.log("readCard   开始 " + this.jni.reqId + "   mimei " + this.jni.secretKey + "  mcid " + this.jni.terminalId + "    didflag  " + this.jni.encryptedFlag + "  didTime " + this.jni.birthDate);
                    // NFC mode or card type 1 reads through readCardJNI; everything else goes
                    // through the SE path with seid.
                    if ((this.jni.isNfcMode) || (this.jni.cardType == 1)) {
                        int serialID_1 = this.jni.readCardJNI(this.jni.terminalId, this.jni.secretKey, this.jni.reqId, this.jni.requestCode, this.jni.timestamp, this.jni.counter, 1, this.jni.encryptedFlag, this.jni.birthDate, this.jni.bleSn);
                        LogUtil.log("  while last  " + EIDReadCardJNI.uploadSdData(this.jni, serialID_1, "0"));
                        i = serialID_1;
                    } else {
                        int serialID_1 = EIDReadCardJNI.runReadCertificate(this.jni, this.jni.terminalId, this.jni.reqId, this.jni.seid);
                        LogUtil.log("  while last  " + EIDReadCardJNI.uploadSdData(this.jni, serialID_1, "2"));
                        i = serialID_1;
                    }
                    EIDReadCardJNI.closeNfcB(this.jni);
                    // Attempts are counted even when the read fails, so the loop stops after
                    // readLength tries at most.
                    this.jni.lastError= (1 + this.jni.lastError);
                    LogUtil.log("  while 2 flag  " + i + "  readnum  " + this.jni.lastError);
                    if (this.jni.lastError >= this.jni.readLength) {
                        break;
                    }
                } else {
                    EIDReadCardJNI.notifyReadFailure(this.jni, i);
                    EIDReadCardJNI.closeTcpSocket(this.jni);
                    return;
                }
            } catch (Exception localException) {
                // Any exception ends the loop with -1, which is reported below before the
                // connection and the card are closed.
                localException.printStackTrace();
                i = -1;
                break;
            }
        }
        // Only a positive read result counts as success; zero or negative is passed on as the
        // error code.
        if (i > 0) {
            LogUtil.log("readCard  1 flag " + i);
            EIDReadCardJNI.sendReadSuccess(this.jni, this.jni.reqId);
        } else {
            EIDReadCardJNI.notifyReadFailure(this.jni, i);
        }
        try {
            EIDReadCardJNI.closeTcpSocket(this.jni);
            EIDReadCardJNI.closeNfcB(this.jni);
        } catch (Exception e) {
            // A failure while closing is reported as -54003 even after a success was already
            // reported.
            EIDReadCardJNI.notifyReadFailure(this.jni, -54003);
        }
        EIDReadCardJNI.clearReading(this.jni);
	}
}
