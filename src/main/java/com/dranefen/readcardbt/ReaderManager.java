/*
 * Singleton that drives a Bluetooth card reader: it turns link and receiver events into
 * ReadCardBtCallBack calls and offers blocking request methods. Each request wraps its bytes in a
 * frame, hands the frame to TaskDispatcher's worker for sending, then polls until a reply arrives.
 * The requests share awaitingResponse and response with onEvent and onDisconnected, and return the
 * checksummed payload of the reply or an empty array. Connection success is reported only after
 * both onConnected and event 5 have arrived. init must run first, since every event path calls
 * through the stored callBack.
 */
package com.dranefen.readcardbt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dranefen.readcardbt.bt.BtClient;
import com.dranefen.readcardbt.bt.BtListeners;
import com.dranefen.readcardbt.bt.BtReceiver;

import java.util.Set;

public class ReaderManager implements BtListeners.Callback, BtReceiver.BtCallback {
    /**
     * Built lazily by getInstance and set back to null by close, so the next getInstance creates a
     * new manager with its own BtClient.
     */
    private static ReaderManager instance = null;
    private Context context;
    private BluetoothDevice connectedDevice;
    private ReadCardBtCallBack callBack;
    /**
     * Set by onConnected, while ready is set by onEvent state 5; both must be true before
     * onConnectSuccess fires, and onDisconnected clears both.
     */
    private boolean connected = false;
    private boolean ready = false;
    private BtReceiver receiver;
    /**
     * Raised only while onDisconnected calls connection.close(), so a nested onDisconnected during
     * that call releases the waiting request and returns without repeating the teardown.
     */
    boolean disconnecting = false;


    /**
     * Written in front of every frame built here; on replies the same five-byte length is skipped
     * by offset, and its bytes are not compared.
     */
    private final byte[] frameHeader = {0x55, 0x55, 0x55, (byte) 0x96, 0x69};
    /**
     * sendRawCommand inserts this byte when readCardType is 1, and typeCode2 when it is 2.
     */
    private final byte[] typeCode1 = {(byte) 0xD0};
    private final byte[] frameFlag = {0x01};
    private final byte[] trailer = {0x00, 0x00, (byte) 0x90};
    private final byte[] typeCode2 = {(byte)0xF4};
    /**
     * Set by a request before it queues its frame. It is cleared by event 2 or 4 or by
     * onDisconnected, and each of these assigns response first. Requests are synchronized, so
     * one waits at a time.
     */
    volatile boolean awaitingResponse = false;
    /**
     * Reply of the current request; written before awaitingResponse is cleared, and since both are
     * volatile the polling thread sees this value once it leaves its loop.
     */
    volatile byte[] response;
    private final BtClient connection;
    /**
     * sendRawCommand accepts only 1 and 2; any other value makes it return an empty array without
     * sending.
     */
    private int readCardType = 1;

    private ReaderManager() {
        // This manager is handed to BtClient as its listener.
        connection = new BtClient(this);
    }

    /**
     * The second null check under the class lock stops two first callers from both constructing a
     * manager.
     */
    public static ReaderManager getInstance()  {
        if (instance == null) {
            synchronized (ReaderManager.class) {
                if (instance == null) {
                    instance = new ReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any other use: every event handler calls through callBack, and close
     * unregisters the receiver created here from the stored context.
     */
    public void init(Context context, ReadCardBtCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        receiver = new BtReceiver(this.context, this);
    }

    public void setReadCardType(int readCardType) {
        this.readCardType = readCardType;
    }

    /**
     * Returns true whenever an adapter exists, even though enable() may still be switching
     * Bluetooth on; false only on a device with no adapter.
     */
    public boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        } else {
            if (!adapter.isEnabled()) {
                adapter.enable();
            }

            return true;
        }
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? false : adapter.isEnabled();
    }

    private Set<BluetoothDevice> getBondedDevices() {
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    }

    /**
     * Starts discovery only if none is running and returns the already bonded devices at once;
     * devices found by this discovery are not in the returned set.
     */
    public Set<BluetoothDevice> discoverDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }

        return this.getBondedDevices();
    }

    public void stopDiscovery() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

    }

    @Override
    public void onEvent(int state, Object data) {
        Logger.log("state:" + state);
        switch (state) {
            case 3:
                callBack.onConnectFailed();
                break;
            case 2:
                // Stored before the flag is cleared, so the polling request finds the reply when
                // its loop ends.
                response = (byte[]) data;
                awaitingResponse = false;
                break;
            case 4:
                // An empty reply sends the waiting request into its too-short branch, so it
                // returns an empty array; the dispatcher is dropped so later sends start on a new
                // one.
                response = new byte[0];
                TaskDispatcher.getInstance().shutdown();
                awaitingResponse = false;
                TaskDispatcher.getInstance().releaseSlot();
                callBack.onReadCardFailed();
                break;
            case 5:
                ready = true;
                notifyConnectedIfReady();
                break;
        }
    }

    /**
     * Called from onConnected and from state 5; whichever arrives second finds both flags set.
     * Example: onConnected first leaves ready false and does nothing, then state 5 sets ready and
     * the success path runs. That path, on a new thread, resets BtClient's retry count and timer
     * and the dispatcher, waits 200 ms, then reports the device.
     */
    private void notifyConnectedIfReady() {
        if (ready) {
            if (connected) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connection.retryCount = 0;
                            connection.cancelTimer();
                            TaskDispatcher.getInstance().shutdown();
                            TaskDispatcher.getInstance().releaseSlot();
                            Thread.sleep(200);
                            callBack.onConnectSuccess(connectedDevice);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Needs init to have run, since it uses the stored context and receiver; clearing instance
     * means the next getInstance returns a new manager that needs init again.
     */
    public void close() {
        context.unregisterReceiver(receiver);
        connection.close();
        instance = null;
    }

    public void connectTo(BluetoothDevice device) {
        connection.connect(device);
    }

    /**
     * The request methods call this with null and treat false as disconnected.
     */
    public boolean isConnected(BluetoothDevice device) {
        return connection.isConnectedTo(device);
    }

    /**
     * Answered by BtClient.isSameDevice, not by the adapter's bonded-device set.
     */
    public boolean isBonded(BluetoothDevice device) {
        return connection.isSameDevice(device);
    }

    /**
     * Closes the link without clearing instance or unregistering the receiver, unlike close.
     */
    public void disconnect() {
        connection.close();
    }

    /**
     * Frame layout: five header bytes, two bytes from encodeLength(command length + 1), the
     * command, then one XOR byte over length and command. Example: a 3-byte command gives
     * encodeLength(4), a 5-byte message and an 11-byte frame. The reply must be at least 8 bytes,
     * and its last byte must equal the XOR of the bytes between header and that byte; the payload
     * is what follows the two length bytes. Example: a 10-byte reply yields a 4-byte span and a
     * 2-byte payload. Any failure returns an empty array.
     */
    public synchronized byte[] transceiveFramed(byte[] command) {
        if (!isConnected(null)) {
            return new byte[0];
        } else {
            byte[] lengthBytes = HexUtils.encodeLength(command.length + 1);
            byte[] message = new byte[command.length + 2];

            // Only the first two bytes of the encoded length are copied.
            System.arraycopy(lengthBytes, 0, message, 0, 2);
            int start = 2;

            System.arraycopy(command, 0, message, start, command.length);

            byte[] frame = new byte[5 + message.length + 1];
            int offset = 0;

            System.arraycopy(frameHeader, 0, frame, offset, frameHeader.length);
            offset += frameHeader.length;

            System.arraycopy(message, 0, frame, offset, message.length);
            offset += message.length;

            // The checksum covers the length field and the command but not the header.
            byte[] checksum = xorChecksum(message);
            System.arraycopy(checksum, 0, frame, offset, checksum.length);
            Logger.logWithTag("wcl",">>>>>>>>原数据组装  "+ HexUtils.toHexString(frame));

            // The frame is sent on the dispatcher's worker; this thread only polls for the reply.
            // Set before the frame is queued, so a quick reply cannot clear it first.
            awaitingResponse = true;
            TaskDispatcher.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    sendFrame(frame);
                }
            });

            // Polls every 5 ms until onEvent or onDisconnected clears the flag; there is no time
            // limit, so the calling thread stays here until one of them runs. Because every
            // request method is synchronized, other requests on this manager wait meanwhile.
            while (awaitingResponse) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] data;
            // 8 is header 5 + length 2 + checksum 1; shorter replies, including the empty array
            // from state 4 or a disconnect, take the empty-result branch.
            if (response.length >= 5 + 2 + 1) {
                Logger.logWithTag("wcl","回传组装数据: "+HexUtils.toHexString(response));
                data = new byte[response.length - 5 - 1];
                System.arraycopy(response, frameHeader.length, data, 0, data.length);
                byte[] calculatedCrc = xorChecksum(data);
                byte responseCrc = response[response.length - 1];
                int result = Byte.compare(responseCrc, calculatedCrc[0]);
                if (result == 0) {
                    int payloadLength = response.length - 5 - 2 - 1;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(data, 2, payload, 0, payload.length);
                    Logger.logWithTag("wcl","回传组装数据 data: "+HexUtils.toHexString(payload));
                    // Every exit after the wait returns a dispatcher permit, letting its looper
                    // hand the next queued send to the worker.
                    TaskDispatcher.getInstance().releaseSlot();
                    return payload;
                } else {
                    TaskDispatcher.getInstance().releaseSlot();
                    return new byte[0];
                }
            } else  {
                TaskDispatcher.getInstance().releaseSlot();
                return new byte[0];
            }
        }
    }

    @SuppressLint("NewApi")
    public synchronized byte[] sendApduToSn(byte[] apdu) {
        Logger.logWithTag("wcl", "readCard： >>>>>>sendApduToSN原数据 " + HexUtils.toHexString(apdu));
        if (!isConnected(null)) {
            Logger.logWithTag("wcl", "readCard： 已断开连接 返回");
            return new byte[0];
        } else {

            // Set before the frame is queued, so a quick reply cannot clear it first.
            awaitingResponse = true;
            TaskDispatcher.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    sendFrame(apdu);
                }
            });

            while (awaitingResponse) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] data;
            if (response.length >= 5 + 1 + 1 + 1 + 1 + 1 + 1) {
                Logger.logWithTag("wcl","回传组装数据: "+HexUtils.toHexString(response));
                data = new byte[response.length - 5 - 1];
                System.arraycopy(response, frameHeader.length, data, 0, data.length);
                byte[] calculatedCrc = xorChecksum(data);
                byte responseCrc = response[response.length - 1];
                int result = Byte.compare(responseCrc, calculatedCrc[0]);
                if (result == 0) {
                    int payloadLength = response.length - 5 - 1 - 1 - 1 - 1 - 1 - 1;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(data, 5, payload, 0, payload.length);

                    TaskDispatcher.getInstance().releaseSlot();
                    return payload;
                } else {
                    TaskDispatcher.getInstance().releaseSlot();
                    return new byte[0];
                }
            } else {
                TaskDispatcher.getInstance().releaseSlot();
                return new byte[0];
            }
        }
    }


    /**
     * Builds the same frame as transceiveFramed but parses the reply like sendApduToSn, skipping
     * five bytes after the header instead of two.
     */
    public synchronized byte[] transceiveApdu(byte[] command) {
        if (!isConnected(null)) {
            return new byte[0];
        } else {
            byte[] lengthBytes = HexUtils.encodeLength(command.length + 1);
            byte[] message = new byte[command.length + 2];

            System.arraycopy(lengthBytes, 0, message, 0, 2);
            int start = 2;

            System.arraycopy(command, 0, message, start, command.length);

            byte[] frame = new byte[5 + message.length + 1];
            int offset = 0;

            System.arraycopy(frameHeader, 0, frame, offset, frameHeader.length);
            offset += frameHeader.length;

            System.arraycopy(message, 0, frame, offset, message.length);
            offset += message.length;

            byte[] checksum = xorChecksum(message);
            System.arraycopy(checksum, 0, frame, offset, checksum.length);
            Logger.logWithTag("wcl",">>>>>>>>原数据组装  "+ HexUtils.toHexString(frame));

            // Set before the frame is queued, so a quick reply cannot clear it first.
            awaitingResponse = true;
            TaskDispatcher.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    sendFrame(frame);
                }
            });

            while (awaitingResponse) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] data;
            if (response.length >= 5 + 1 + 1 + 1 + 1 + 1 + 1) {
                Logger.logWithTag("wcl","回传组装数据: "+HexUtils.toHexString(response));
                data = new byte[response.length - 5 - 1];
                System.arraycopy(response, frameHeader.length, data, 0, data.length);
                byte[] calculatedCrc = xorChecksum(data);
                byte responseCrc = response[response.length - 1];
                int result = Byte.compare(responseCrc, calculatedCrc[0]);
                if (result == 0) {
                    int payloadLength = response.length - 5 - 1 - 1 - 1 - 1 - 1 - 1;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(data, 5, payload, 0, payload.length);

                    TaskDispatcher.getInstance().releaseSlot();
                    return payload;
                } else {
                    TaskDispatcher.getInstance().releaseSlot();
                    return new byte[0];
                }
            } else {
                TaskDispatcher.getInstance().releaseSlot();
                return new byte[0];
            }
        }
    }

    @SuppressLint("NewApi")
    public synchronized byte[] sendRawCommand(byte[] data) {
        if (!isConnected(null)) {
            return new byte[0];
        } else {
            Logger.logWithTag("wcl", "下发原数据 " + HexUtils.toHexString(data));
            Logger.logWithTag("wcl", "readCardType " + readCardType);
            byte[] lengthBytes = HexUtils.encodeLength(data.length + 3);
            byte[] message = new byte[2 + 1 + 1 + data.length];

            int offset = 0;
            System.arraycopy(lengthBytes, 0, message, offset, 2);
            offset += 2;
            if (readCardType == 1) {
                System.arraycopy(typeCode1, 0, message, offset, typeCode1.length);
            } else if (readCardType == 2) {
                System.arraycopy(typeCode2, 0, message, offset, typeCode2.length);
            } else {
                // This return comes before awaitingResponse is set or anything is queued.
                return new byte[0];
            }

            // Both type codes are one byte, so advancing by typeCode1.length fits either branch.
            offset += typeCode1.length;
            System.arraycopy(frameFlag, 0, message, offset, frameFlag.length);
            offset += frameFlag.length;

            System.arraycopy(data, 0, message, offset, data.length);

            byte[] frame = new byte[5 + message.length + 1];
            offset = 0;

            System.arraycopy(frameHeader, 0, frame, offset, frameHeader.length);
            offset += frameHeader.length;

            System.arraycopy(message, 0, frame, offset, message.length);
            offset += message.length;

            byte[] checksum = xorChecksum(message);
            System.arraycopy(checksum, 0, frame, offset, checksum.length);
            Logger.logWithTag("wcl",">>>>>>>>原数据组装  "+ HexUtils.toHexString(frame));

            // Set before the frame is queued, so a quick reply cannot clear it first.
            awaitingResponse = true;
            TaskDispatcher.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    sendFrame(frame);
                }
            });

            while (awaitingResponse) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            byte[] responseContent = null;
            if (response.length >= 5 + 1 + 1 + 1 + 1 + 1 + 1) {
                Logger.logWithTag("wcl","回传组装数据: "+HexUtils.toHexString(response));

                responseContent = new byte[response.length - 5 - 1];
                System.arraycopy(response, frameHeader.length, responseContent, 0, responseContent.length);

                byte[] calculatedCrc = xorChecksum(responseContent);
                byte responseCrc = response[response.length - 1];
                Logger.log("CRC校验值："+HexUtils.toHexString(new byte[]{responseCrc,calculatedCrc[0]}) );
                if (Byte.compare(responseCrc, calculatedCrc[0]) == 0) {
                    int payloadLength = response.length - 5 - 1 - 1 - 1 - 1 - 1 - 1;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(responseContent, 5, payload, 0, payload.length);
                    Logger.logWithTag("wcl", "data: "+HexUtils.toHexString(payload));
                    TaskDispatcher.getInstance().releaseSlot();
                    return payload;
                } else {
                    TaskDispatcher.getInstance().releaseSlot();
                    return new byte[0];
                }
            } else {
                TaskDispatcher.getInstance().releaseSlot();
                return new byte[0];
            }
        }
    }

    /**
     * XORs every byte into one and returns it as a one-element array; for example, {0x01, 0x03,
     * 0x04} gives 0x06. Callers always pass at least two bytes, so data[0] exists.
     */
    private byte[] xorChecksum(byte[] data) {
        byte checksum = data[0];

        for (int i = 1; i < data.length; ++i) {
            checksum ^= data[i];
        }

        return new byte[]{checksum};
    }

    /**
     * Search events are forwarded unchanged to the callback set in init.
     */
    @Override
    public void onFoundDevice(BluetoothDevice device) {
        this.callBack.onFoundDev(device);
    }

    @Override
    public void onStartSearch() {
        this.callBack.onStartSearch();
    }

    @Override
    public void onStopSearch() {
        this.callBack.onStopSearch();
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        connected = true;
        connectedDevice = device;
        notifyConnectedIfReady();
    }

    @Override
    public void onDisconnected(String mac) {
        response = new byte[0];
        awaitingResponse = false;
        if (disconnecting) {
            return;
        }
        connected = false;
        ready = false;
        disconnecting = true;
        connection.close();
        disconnecting = false;

        connection.retryCount = 0;
        connection.cancelTimer();
        // Queued sends are dropped, and the next submit builds a fresh dispatcher.
        TaskDispatcher.getInstance().shutdown();
        TaskDispatcher.getInstance().releaseSlot();
        callBack.onDisconnect();
    }

    /**
     * Runs on the dispatcher's worker. When the link is gone it calls btNotConnect instead of
     * sending, and the waiting request is then released only by onEvent or onDisconnected.
     */
    public void sendFrame(byte[] frame) {
        if (connection.isConnectedTo(null)) {
            connection.send(frame);
        } else {
            callBack.btNotConnect();
        }
    }
}
