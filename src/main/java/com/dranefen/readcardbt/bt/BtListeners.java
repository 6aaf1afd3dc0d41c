package com.dranefen.readcardbt.bt;

import android.bluetooth.BluetoothDevice;

/**
 * Listener types of the Bluetooth link.
 */
public class BtListeners {

    /**
     * Link events, reported on BtClient's own threads. onEvent states: 2 a whole reply frame
     * (byte[]), 3 connect failed, 4 no reply after the retries, 5 link ready.
     */
    public interface Callback {
        /**
         * data is the frame for state 2 and null for states 3, 4 and 5.
         */
        void onEvent(int state, Object data);

        void onConnected(BluetoothDevice device);

        void onDisconnected(String mac);
    }
}
