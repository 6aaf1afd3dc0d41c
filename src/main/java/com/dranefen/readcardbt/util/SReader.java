package com.dranefen.readcardbt.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dranefen.readcardbt.HexUtils;
import com.dranefen.readcardbt.ReadCardBtCallBack;
import com.dranefen.readcardbt.ReaderManager;
import com.dranefen.readcardbt.SReaderOp;
import com.dranefen.readcardbt.TaskExecutors;

import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * SReaderOp over ReaderManager. Card APDUs go through the pass-through (type B: D0, type A: F4);
 * the reader's own commands are one-byte framed commands through transceiveFramed, the reply
 * payload being:
 * <pre>
 *   0x10  serial number     ASCII
 *   0x11  hardware version  ASCII
 *   0x12  software version  ASCII
 *   0x13  battery level     one byte, percent
 *   0x14  antenna off       status byte (00 = done)
 *   0x15  close device      status byte (00 = done)
 *   0x16  UUID              bytes, given as hex
 * </pre>
 * Every request blocks until the reply (ReaderManager polls), so it must not wait on the thread
 * that delivers the reply; the BtClient threads do.
 */
public class SReader implements SReaderOp {
    private static final byte CMD_SN = 0x10;
    private static final byte CMD_HARD_VERSION = 0x11;
    private static final byte CMD_SOFT_VERSION = 0x12;
    private static final byte CMD_BATTERY = 0x13;
    private static final byte CMD_ANTENNA_OFF = 0x14;
    private static final byte CMD_CLOSE_DEVICE = 0x15;
    private static final byte CMD_UUID = 0x16;

    /**
     * One per process; connect() keeps the chosen device for getBTMAC and getBTName.
     */
    private static SReader instance;
    private BluetoothDevice device;

    private SReader() {
    }

    /**
     * Synchronized so two first calls still create a single instance.
     */
    public static synchronized SReader getInstance() {
        if (instance == null) {
            instance = new SReader();
        }
        return instance;
    }

    /**
     * ReaderManager is fetched on each call: close() clears its singleton.
     */
    private ReaderManager manager() {
        return ReaderManager.getInstance();
    }

    @Override
    public boolean init(Context context, ReadCardBtCallBack callBack) {
        manager().init(context, callBack);
        return true;
    }

    @Override
    public void release() {
        manager().close();
    }

    @Override
    public boolean isEnabled() {
        return manager().isBluetoothEnabled();
    }

    @Override
    public Set<BluetoothDevice> startDiscovery() {
        return manager().discoverDevices();
    }

    @Override
    public void cancelDiscovery() {
        manager().stopDiscovery();
    }

    /**
     * Starts the connect; the outcome arrives through the callback given to init.
     */
    @Override
    public boolean connect(BluetoothDevice device) {
        // Kept before the result is known, so getBTMAC reports this device even when the connect
        // fails.
        this.device = device;
        manager().connectTo(device);
        return true;
    }

    @Override
    public boolean isConnect(BluetoothDevice device) {
        return manager().isConnected(device);
    }

    @Override
    public void disConnect() {
        manager().disconnect();
    }

    @Override
    public byte[] sendApdu(byte[] apdu) {
        // The type is held by the manager and shared by both APDU methods, so it is set before
        // every send.
        manager().setReadCardType(1);
        return manager().sendRawCommand(apdu);
    }

    @Override
    public byte[] sendApdu_A(byte[] apdu) {
        manager().setReadCardType(2);
        return manager().sendRawCommand(apdu);
    }

    @Override
    public String getBTMAC() {
        // "" until connect() has been called.
        return device != null ? device.getAddress() : "";
    }

    @Override
    public String getBTName() {
        return device != null && device.getName() != null ? device.getName() : "";
    }

    @Override
    public String getHardVersion() {
        return text(command(CMD_HARD_VERSION));
    }

    @Override
    public String getSoftVersion() {
        return text(command(CMD_SOFT_VERSION));
    }

    @Override
    public String getSN() {
        return text(command(CMD_SN));
    }

    /**
     * 0 when the reader gives no answer.
     */
    @Override
    public int getBatteryLevel() {
        byte[] reply = command(CMD_BATTERY);
        // Masked so a byte above 127 is not negative: 0xC8 gives 200. An empty reply gives 0.
        return reply.length > 0 ? reply[0] & 0xFF : 0;
    }

    @Override
    public String setCloseDevice() {
        // The status byte as hex: "00" when the reader reports done.
        return HexUtils.toHexString(command(CMD_CLOSE_DEVICE));
    }

    /**
     * IDOCRBT calls this on the main thread after a read; nothing waits for the answer, so it is
     * sent from the shared pool instead.
     */
    @Override
    public void closeAntenna() {
        TaskExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                command(CMD_ANTENNA_OFF);
            }
        });
    }

    @Override
    public String getUUID() {
        return HexUtils.toHexString(command(CMD_UUID));
    }

    private byte[] command(byte code) {
        // The payload is the command code alone.
        return manager().transceiveFramed(new byte[]{code});
    }

    private static String text(byte[] payload) {
        // US-ASCII decoding turns any byte above 0x7F into the replacement character.
        return new String(payload, StandardCharsets.US_ASCII);
    }
}
