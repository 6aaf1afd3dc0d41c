package com.dranefen.readcardbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

/**
 * Contract for a Bluetooth card reader. init registers the callback that receives the search,
 * connection and read events.
 */
public interface SReaderOp {
    boolean init(Context context, ReadCardBtCallBack callBack);

    void release();

    boolean isEnabled();

    Set<BluetoothDevice> startDiscovery();

    void cancelDiscovery();

    boolean connect(BluetoothDevice device);

    boolean isConnect(BluetoothDevice device);

    void disConnect();

    byte[] sendApdu(byte[] apdu);

    byte[] sendApdu_A(byte[] apdu);

    String getBTMAC();

    String getBTName();

    String getHardVersion();

    String getSoftVersion();

    String getSN();

    int getBatteryLevel();

    String setCloseDevice();

    void closeAntenna();

    String getUUID();
}
