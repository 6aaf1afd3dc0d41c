/*
 * Turns the adapter's discovery broadcasts into calls on a BtCallback: discovery started, each
 * device found, discovery finished. The constructor registers the receiver with the given context
 * for just those three actions, so onReceive never sees any other action.
 */
package com.dranefen.readcardbt.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Discovery broadcasts for the reader search; registers itself on creation, the owner
 * unregisters it.
 */
public class BtReceiver extends BroadcastReceiver {
    private final BtCallback callback;

    public BtReceiver(Context context, BtCallback callback) {
        this.callback = callback;
        // Registration happens inside the constructor, so callback is assigned first; a broadcast
        // may arrive as soon as registerReceiver returns.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // EXTRA_DEVICE carries the found device, and it is handed on without a null check;
            // nothing here drops a device that is reported again.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            callback.onFoundDevice(device);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            callback.onStartSearch();
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            callback.onStopSearch();
        }
    }

    /**
     * Its methods run on the thread the context delivers broadcasts on, which is the main thread
     * for a plain registerReceiver.
     */
    public interface BtCallback {
        void onFoundDevice(BluetoothDevice device);

        void onStartSearch();

        void onStopSearch();
    }
}
