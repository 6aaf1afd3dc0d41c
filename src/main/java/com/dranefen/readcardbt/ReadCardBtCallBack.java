/*
 * Notifications ReaderManager raises for device search, connection outcome, disconnection, read
 * failure, and sends attempted without a link.
 */
package com.dranefen.readcardbt;

import android.bluetooth.BluetoothDevice;

public interface ReadCardBtCallBack {
    void onStartSearch();

    void onFoundDev(BluetoothDevice device);

    void onStopSearch();

    void onConnectSuccess(BluetoothDevice device);

    void onConnectFailed();

    void onDisconnect();

    void onReadCardFailed();

    void btNotConnect();
}
