package com.dranefen.readcardbt.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * RFCOMM (SPP) link to one reader. Connect results, replies and timeouts are reported on this
 * class's own threads (connect, reader, reply timer), never posted to the main thread, because
 * ReaderManager's requests poll for the reply on the thread that asked, which may be the main one.
 * close() reports onDisconnected on the caller's thread.
 */
public class BtClient {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Every frame starts with these five bytes; the reader searches for them and rebuilds each
     * reply with them.
     */
    private static final byte[] FRAME_HEADER = {0x55, 0x55, 0x55, (byte) 0x96, 0x69};
    /**
     * A frame is sent at most this many times before event 4.
     */
    private static final int MAX_TRIES = 3;
    /**
     * Waited once per send, so a frame that never gets an answer reports event 4 after about 3 ×
     * 3000 ms = 9 s.
     */
    private static final long REPLY_TIMEOUT_MS = 3000;
    /**
     * One daemon timer thread, shared by every BtClient; it does not keep the process alive.
     */
    private static final Timer TIMER = new Timer("bt-reply", true);

    /**
     * Resends of the frame now waiting for its reply; ReaderManager resets it on connect and
     * disconnect.
     */
    public int retryCount = 0;

    private final BtListeners.Callback callback;
    private TimerTask replyTask;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private OutputStream out;
    private Thread readerThread;

    public BtClient(BtListeners.Callback callback) {
        this.callback = callback;
    }

    /**
     * Connects on a background thread: onConnected and event 5 when the link is up, event 3 when
     * the connect fails.
     */
    public void connect(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the link is up or fails, which is why this runs on its own
                    // thread.
                    s.connect();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // The fields are set together under the lock, so close() and send() see either
                    // no link or a whole one.
                    synchronized (BtClient.this) {
                        socket = s;
                        BtClient.this.device = device;
                        out = s.getOutputStream();
                        readerThread = startReader(s, in);
                    }
                    callback.onConnected(device);
                    callback.onEvent(5, null);
                } catch (IOException e) {
                    // No field refers to this socket yet, so it is closed here or nowhere.
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                    callback.onEvent(3, null);
                }
            }
        }).start();
    }

    /**
     * Reads whole frames (header, two length bytes, that many bytes: payload and checksum) and
     * reports each as event 2. A broken stream closes the link.
     */
    private Thread startReader(final BluetoothSocket s, final DataInputStream in) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] window = new byte[FRAME_HEADER.length];
                    while (true) {
                        // Skips anything before the next header.
                        do {
                            System.arraycopy(window, 1, window, 0, window.length - 1);
                            window[window.length - 1] = in.readByte();
                        } while (!Arrays.equals(window, FRAME_HEADER));
                        byte hi = in.readByte();
                        byte lo = in.readByte();
                        // Unsigned big-endian: hi 0x01 and lo 0x04 give 260 bytes to follow.
                        int length = ((hi & 0xFF) << 8) | (lo & 0xFF);
                        // Header in 0 to 4, length in 5 and 6, then length bytes; the example
                        // gives 7 + 260 = 267.
                        byte[] frame = new byte[FRAME_HEADER.length + 2 + length];
                        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
                        frame[5] = hi;
                        frame[6] = lo;
                        in.readFully(frame, 7, length);
                        Arrays.fill(window, (byte) 0);
                        // Any whole frame counts as the awaited reply: the resend timer stops and
                        // the try count starts over.
                        cancelTimer();
                        retryCount = 0;
                        callback.onEvent(2, frame);
                    }
                } catch (IOException e) {
                    // Only a link still in use is reported; close() already reported its own.
                    boolean current;
                    synchronized (BtClient.this) {
                        current = socket == s;
                    }
                    if (current) {
                        close();
                    }
                }
            }
        });
        t.start();
        return t;
    }

    /**
     * Closes the link and reports onDisconnected once; does nothing when no link is open.
     */
    public void close() {
        BluetoothSocket s;
        String mac;
        // Taken and cleared in one step, so of two close() calls only one gets the socket and
        // reports.
        synchronized (this) {
            s = socket;
            mac = device != null ? device.getAddress() : null;
            socket = null;
            device = null;
            out = null;
            if (readerThread != null) {
                // The interrupt alone does not end a blocked read; closing the socket below makes
                // the read throw, and the reader then finds socket no longer s and reports
                // nothing.
                readerThread.interrupt();
                readerThread = null;
            }
        }
        cancelTimer();
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            // Only reported when a link was open; mac was read before the fields were cleared.
            callback.onDisconnected(mac);
        }
    }

    /**
     * Writes one frame and waits REPLY_TIMEOUT_MS for a reply; without one the frame is sent
     * again, and after MAX_TRIES sends event 4 is reported.
     */
    public void send(final byte[] frame) {
        OutputStream o;
        synchronized (this) {
            o = out;
            if (o == null) {
                return;
            }
            // Started before the write, so a quick reply always finds the timer to cancel.
            cancelTimer();
            replyTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; send() from here schedules the next wait before
                    // writing again.
                    retryCount++;
                    if (retryCount < MAX_TRIES) {
                        send(frame);
                    } else {
                        // Reset so the next request starts with all its tries.
                        retryCount = 0;
                        callback.onEvent(4, null);
                    }
                }
            };
            TIMER.schedule(replyTask, REPLY_TIMEOUT_MS);
        }
        try {
            // Written outside the lock, so a slow write does not hold up close() or the reader.
            o.write(frame);
            o.flush();
        } catch (IOException e) {
            // A failed write ends the link; close() also cancels the pending timer.
            close();
        }
    }

    /**
     * Does nothing when no reply is awaited; also called by the reader when a frame arrives.
     */
    public synchronized void cancelTimer() {
        if (replyTask != null) {
            replyTask.cancel();
            replyTask = null;
        }
    }

    /**
     * With null: whether any link is open; else whether the link is open to that device.
     */
    public synchronized boolean isConnectedTo(BluetoothDevice device) {
        if (socket == null) {
            return false;
        }
        return device == null || isSameDevice(device);
    }

    public synchronized boolean isSameDevice(BluetoothDevice device) {
        // Devices compare by address, so two objects for the same reader match.
        return this.device != null && device != null && this.device.getAddress().equals(device.getAddress());
    }
}
