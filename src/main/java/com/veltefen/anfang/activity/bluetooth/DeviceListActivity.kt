/*
 * Lists Bluetooth devices to pick from. initEvent first fills the list with bonded devices, then
 * registers a receiver for ACTION_FOUND and starts discovery; found devices are appended as they
 * arrive. addDevice grows devices and the ArrayAdapter together, so a list position names the same
 * device in both. onDestroy stops discovery and unregisters the receiver that initEvent
 * registered.
 */
package com.veltefen.anfang.activity.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.veltefen.anfang.R
import com.veltefen.anfang.activity.bluetooth.bean.BTData
import com.veltefen.anfang.base.BaseActivity

/**
 * Device picker: paired devices first, then those found by discovery. A tap stores the device in
 * BTData and returns RESULT_OK; leaving otherwise returns RESULT_CANCELED.
 */
class DeviceListActivity : BaseActivity(), AdapterView.OnItemClickListener {

    private val devices = ArrayList<BluetoothDevice>()
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Needs a device with Bluetooth: getDefaultAdapter's result is assigned to a non-null type
     * while the activity is constructed.
     */
    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (device != null) {
                    addDevice(device)
                }
            }
        }
    }

    override fun getContentResId(): Int {
        return R.layout.activity_device_list
    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val lv_devices = findViewById<ListView>(R.id.lv_devices)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        lv_devices.adapter = adapter
        lv_devices.onItemClickListener = this
        setResult(Activity.RESULT_CANCELED)

        // Bonded devices are added before discovery starts, so they head the list. A later
        // sighting of any of them is dropped by the address check in addDevice.
        for (device in bluetoothAdapter.bondedDevices) {
            addDevice(device)
        }
        registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        bluetoothAdapter.startDiscovery()
    }

    /**
     * Discovery reports a device again on every sighting; each is listed once.
     */
    private fun addDevice(device: BluetoothDevice) {
        if (devices.any { it.address == device.address }) {
            return
        }
        devices.add(device)
        // The row text is the name and address on two lines, or only the address when the device
        // reports no name.
        adapter!!.add(if (device.name != null) device.name + "\n" + device.address else device.address)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Discovery runs on the shared adapter and keeps going after the screen closes unless it
        // is cancelled. It also slows the connection that usually follows a pick.
        bluetoothAdapter.cancelDiscovery()
        // devices[position] is the tapped row because rows are only ever added through addDevice,
        // in the same order as devices.
        BTData.setmBD(devices[position])
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        bluetoothAdapter.cancelDiscovery()
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
