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
                i = this.jni.connectTcp(this.jni.serverIp, this.jni.serverPort);
                LogUtil.log("   11111111111111  tcpflag " + i);
                // Zero from connectTcp means connected; any other value is reported as the failure
                // code and ends the task.
                if (i == 0) {
                    LogUtil.log("tcpflag    " + i);
                    this.jni.cardTimestamp = System.currentTimeMillis();
                    this.jni.reqId = this.jni.createReqId(this.jni.context);
                    LogUtil.log("readCard   开始 " + this.jni.reqId + "   mimei " + this.jni.secretKey + "  mcid " + this.jni.terminalId + "    didflag  " + this.jni.encryptedFlag + "  didTime " + this.jni.birthDate);
                    // NFC mode or card type 1 reads through readCardJNI; everything else goes
                    // through the SE path with seid.
                    if ((this.jni.isNfcMode) || (this.jni.cardType == 1)) {
                        int serialID_1 = this.jni.readCardJNI(this.jni.terminalId, this.jni.secretKey, this.jni.reqId, this.jni.requestCode, this.jni.cardTimestamp, this.jni.counter, 1, this.jni.encryptedFlag, this.jni.birthDate, this.jni.extra);
                        LogUtil.log("  while last  " + this.jni.resultInfo(serialID_1, "0"));
                        i = serialID_1;
                    } else {
                        int serialID_1 = this.jni.readCardBySe(this.jni.terminalId, this.jni.reqId, this.jni.seid);
                        LogUtil.log("  while last  " + this.jni.resultInfo(serialID_1, "2"));
                        i = serialID_1;
                    }
                    this.jni.closeCard();
                    // Attempts are counted even when the read fails, so the loop stops after
                    // readLength tries at most.
                    this.jni.lastError= (1 + this.jni.lastError);
                    LogUtil.log("  while 2 flag  " + i + "  readnum  " + this.jni.lastError);
                    if (this.jni.lastError >= this.jni.readLength) {
                        break;
                    }
                } else {
                    this.jni.onReadFailed(i);
                    this.jni.closeTcp();
                    return;
                }
            } catch (Exception localException) {
                // Any exception reports -1 and returns without reaching closeTcp or finishRead
                // below.
                localException.printStackTrace();
                this.jni.onReadFailed(-1);
                return;
            }
        }
        // Only a positive read result counts as success; zero or negative is passed on as the
        // error code.
        if (i > 0) {
            LogUtil.log("readCard  1 flag " + i);
            this.jni.onReadSuccess(this.jni.reqId);
        } else {
            this.jni.onReadFailed(i);
        }
        try {
            this.jni.closeTcp();
            this.jni.closeCard();
        } catch (Exception e) {
            // A failure while closing is reported as -54003 even after a success was already
            // reported.
            this.jni.onReadFailed(-54003);
        }
        this.jni.finishRead();
	}
}
