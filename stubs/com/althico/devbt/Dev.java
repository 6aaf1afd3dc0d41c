package com.althico.devbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Stand-in for the driver interface of the vendor's "EID..." Bluetooth card readers (no registry
 * serves it): only the members IDOCRBT calls. DevBTV2 implements it.
 */
public interface Dev {
    boolean init(Context context);

    boolean connect(BluetoothDevice device);

    boolean disconnect();

    boolean isConnect();

    boolean activeCard();

    byte[] sendApdu(byte[] apdu);

    String getDevSN();

    int getBatteryPower();

    String getBTName();

    String getDevMac();

    int getDevHWVersion();

    int getDevSWVersion();
}
