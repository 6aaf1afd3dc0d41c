/*
 * Runs one card-read session for EIDReadCardJNI. Each pass opens TCP to serverIp:serverPort and
 * reads through readCardJNI in NFC mode or for card type 1, otherwise through runReadCertificate.
 * It then uploads the outcome and closes NFC-B. Passes repeat until a read returns a positive
 * value or readAttempts reaches readLength. The session then reports success with reqId or failure
 * with the last code, closes the socket and card, and clears the reading state.
 */
package com.veltefen.jni;

import com.veltefen.ralbetix.util.LogUtil;

final class ReadCardTask implements Runnable {
    final EIDReadCardJNI jni;

    ReadCardTask(EIDReadCardJNI jni) {
        this.jni = jni;
    }

    @Override
    public final void run() {
        // result holds the last connect or read result; a positive value ends the loop as a
        // success.
        int result = 0;
        // Reset on every run, so readLength limits the attempts of this session only.
        this.jni.readAttempts=0;
        while (true) {
            try {
                if (result > 0) break;
                LogUtil.log("  while 1  " + this.jni.serverIp);
                // TCP is reopened on every pass. Any nonzero result is reported as a failure, the
                // socket is closed and the method returns at once, so the code after the loop does
                // not run.
                result = EIDReadCardJNI.openTcp(this.jni, this.jni.serverIp, this.jni.serverPort);
                LogUtil.log("   11111111111111  tcpflag " + result);
                if (result == 0) {
                    LogUtil.log("tcpflag    " + result);
                    // Each attempt gets a new timestamp and reqId, so a success reports the reqId
                    // of the attempt that succeeded.
                    this.jni.timestamp = System.currentTimeMillis();
                    this.jni.reqId = EIDReadCardJNI.loadReqId(this.jni, this.jni.context);
                    LogUtil.log("readCard   开始 " + this.jni.reqId + "   mimei " + this.jni.secretKey + "  mcid " + this.jni.terminalId + "    didflag  " + this.jni.encryptedFlag + "  didTime " + this.jni.birthDate);
                    if ((this.jni.isNfcMode) || (this.jni.cardType == 1)) {
                        result = this.jni.readCardJNI(this.jni.terminalId, this.jni.secretKey, this.jni.reqId, this.jni.requestCode, this.jni.timestamp, this.jni.counter, 1, this.jni.encryptedFlag, this.jni.birthDate, this.jni.bleSn);
                        LogUtil.log("  while last  " + EIDReadCardJNI.uploadSdData(this.jni, result, "0"));
                    } else {
                        result = EIDReadCardJNI.runReadCertificate(this.jni, this.jni.terminalId, this.jni.reqId, this.jni.seid);
                        LogUtil.log("  while last  " + EIDReadCardJNI.uploadSdData(this.jni, result, "2"));
                    }
                    EIDReadCardJNI.closeNfcB(this.jni);
                    this.jni.readAttempts= (1 + this.jni.readAttempts);
                    LogUtil.log("  while 2 flag  " + result + "  readnum  " + this.jni.readAttempts);
                    // Example with readLength 3: results -5, -5, -5 take three passes and end as
                    // failure -5. A result of 7 on the second pass is seen at the top of the third
                    // iteration and breaks out without opening TCP again.
                    if (this.jni.readAttempts >= this.jni.readLength) {
                        break;
                    }
                } else {
                    EIDReadCardJNI.notifyReadFailure(this.jni, result);
                    EIDReadCardJNI.closeTcpSocket(this.jni);
                    return;
                }
            } catch (Exception e) {
                // Any exception ends the loop with -1, which is reported below before the
                // connection and the card are closed.
                e.printStackTrace();
                result = -1;
                break;
            }
        }
        if (result > 0) {
            LogUtil.log("readCard  1 flag " + result);
            EIDReadCardJNI.sendReadSuccess(this.jni, this.jni.reqId);
        } else {
            EIDReadCardJNI.notifyReadFailure(this.jni, result);
        }
        try {
            EIDReadCardJNI.closeTcpSocket(this.jni);
            EIDReadCardJNI.closeNfcB(this.jni);
        } catch (Exception e) {
            // A failure while closing is reported as -54003, after the success or failure already
            // sent above.
            EIDReadCardJNI.notifyReadFailure(this.jni, -54003);
        }
        // Reached after every loop exit, including the exception path, but not after the early
        // return on a TCP failure.
        EIDReadCardJNI.clearReading(this.jni);
	}
}
