/*
 * Receives connection events, numeric error codes and the read result string from IDOCRBT.
 */
package com.ralbetix.bt;

public interface IDOCRBTCallBack {
    void onDisconnect();
    void onFailed(int error);
    void btNotConnect();
    void onConnectSuccess();
    void onConnectFailed();
    void onReadCardFailed();
    void onSuccess(String info);
}
