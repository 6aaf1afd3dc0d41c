package com.althico.devbt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the vendor's driver of "EID..." Bluetooth card readers (no registry serves it).
 * An RFCOMM (SPP) link carrying raw APDUs both ways: write the APDU, read the reply. The reader's
 * own requests are APDUs of class FF, each answered with its data and 90 00:
 * FF 00 activate the card, FF 01 serial number (ASCII), FF 02 battery (one byte),
 * FF 03 hardware version (one byte), FF 04 software version (one byte).
 * Calls block; IDOCRBT runs connect off the main thread.
 */
public class DevBTV2 implements Dev {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static DevBTV2 instance;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    public static synchronized DevBTV2 getInstance() {
        if (instance == null) {
            instance = new DevBTV2();
        }
        return instance;
    }

    /**
     * False when the phone has no Bluetooth.
     */
    @Override
    public boolean init(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    @Override
    public synchronized boolean connect(BluetoothDevice device) {
        try {
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            in = s.getInputStream();
            out = s.getOutputStream();
            socket = s;
            this.device = device;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when an open link was closed.
     */
    @Override
    public synchronized boolean disconnect() {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        return true;
    }

    @Override
    public synchronized boolean isConnect() {
        return socket != null;
    }

    @Override
    public boolean activeCard() {
        return reader(0x00) != null;
    }

    /**
     * The reply as read, status word included; null when the link fails.
     */
    @Override
    public synchronized byte[] sendApdu(byte[] apdu) {
        if (socket == null) {
            return null;
        }
        try {
            out.write(apdu);
            out.flush();
            byte[] buffer = new byte[1024];
            int n = in.read(buffer);
            return n > 0 ? Arrays.copyOf(buffer, n) : null;
        } catch (IOException e) {
            disconnect();
            return null;
        }
    }

    @Override
    public String getDevSN() {
        byte[] data = reader(0x01);
        return data != null ? new String(data, StandardCharsets.US_ASCII) : "";
    }

    @Override
    public int getBatteryPower() {
        return number(reader(0x02));
    }

    @Override
    public String getBTName() {
        return device != null ? device.getName() : "";
    }

    @Override
    public String getDevMac() {
        return device != null ? device.getAddress() : "";
    }

    @Override
    public int getDevHWVersion() {
        return number(reader(0x03));
    }

    @Override
    public int getDevSWVersion() {
        return number(reader(0x04));
    }

    /**
     * Data of a reader request FF ins 00 00 00 without its 90 00; null unless the reader says 90 00.
     */
    private byte[] reader(int ins) {
        byte[] reply = sendApdu(new byte[]{(byte) 0xFF, (byte) ins, 0x00, 0x00, 0x00});
        if (reply == null || reply.length < 2 || reply[reply.length - 2] != (byte) 0x90 || reply[reply.length - 1] != 0x00) {
            return null;
        }
        return Arrays.copyOf(reply, reply.length - 2);
    }

    private static int number(byte[] data) {
        return data != null && data.length > 0 ? data[0] & 0xFF : 0;
    }
}
