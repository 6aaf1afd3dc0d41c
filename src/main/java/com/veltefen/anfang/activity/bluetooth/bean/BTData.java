/*
 * Holds one Bluetooth device in a static field, shared across the process through static
 * accessors.
 */
package com.veltefen.anfang.activity.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

public class BTData {

    public static BluetoothDevice mBD ;

    public static BluetoothDevice getmBD() {
        return mBD;
    }

    public static void setmBD(BluetoothDevice mBD) {
        BTData.mBD = mBD;
    }
}
