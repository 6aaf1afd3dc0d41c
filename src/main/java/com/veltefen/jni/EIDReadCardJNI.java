/*
 * Drives a contactless card read, either through an NFC type B tag or through an external reader
 * callback, and relays card commands and server replies over one TCP socket. Progress goes to a
 * caller-supplied Handler as message what 10000001 at start, 30000003 with the result text in obj
 * on success, and 90000009 with the code in arg1 on failure. The constructor validates the setup
 * and records any failure in errorCode, which the NFC entry points check before connecting. After
 * a card connects, each read path posts what 200 to a main-thread handler; package-level static
 * helpers then expose the private socket, certificate, upload and request-id steps. All steps
 * share instance state: the socket streams, nfcB or readCallback, certData, reqId, deviceId,
 * secretKey and birthDate.
 */
package com.veltefen.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.veltefen.ralbetix.sdk.VelteFenReadCardCallBack;
import com.veltefen.ralbetix.util.CipherStore;
import com.veltefen.ralbetix.util.DeviceInfoBuilder;
import com.veltefen.ralbetix.util.HexUtil;
import com.veltefen.ralbetix.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

@SuppressWarnings("unused")
public class EIDReadCardJNI {
    static {
        // Runs once, when the class is first initialized, and backs the three native methods; if
        // the library cannot be loaded, the UnsatisfiedLinkError escapes and the class cannot be
        // used.
        System.loadLibrary("eidjni");
    }

    private NfcAdapter nfcAdapter;
    private Activity activity;
    /**
     * Bound to the main looper, so messages posted here from any thread, such as readMessageWhat
     * after a card connects, are handled on the main thread.
     */
    final Handler mainHandler = new EidReadCardHandler(this, Looper.getMainLooper()); // 主线程handler
    private Intent intent;
    /**
     * Selects how transceive reaches the card (nfcB when true, readCallback when false) and
     * whether the failure reporters try to close nfcB; the NFC entry points set it true and
     * readCard sets it false.
     */
    boolean isNfcMode = true; // 是否为Nfc 模式
    /**
     * Set by readCertificate from the reply to the server-supplied internal command;
     * readDataBlocks joins it with the read data before upload.
     */
    private String certData; // 第二段 cip eid 证书


    private VelteFenReadCardCallBack readCallback;  // 读外设 卡回调

    /**
     * Passed to every enableReaderMode call; because it is a public static mutable field, changing
     * it affects later calls on every instance.
     */
    public static int readerFlags = NfcAdapter.FLAG_READER_NFC_A // 卡类型A
            | NfcAdapter.FLAG_READER_NFC_B // 卡类型B
            | NfcAdapter.FLAG_READER_NFC_F // 卡类型F
            | NfcAdapter.FLAG_READER_NFC_V // 卡类型V
            | NfcAdapter.FLAG_READER_NFC_BARCODE; // 条码类型


    /**
     * Reset at each read start; sendSdData subtracts it from the current time to get
     * elapsedMillis.
     */
    private long startTimeMillis; // 设备请求开始时间
    private long elapsedMillis; // 设备请求耗时
    long timestamp;

    /**
     * Receives every start, success and failure message; the constructor throws before storing a
     * null handler, so it is never null on a constructed instance.
     */
    Handler callbackHandler;
    /**
     * The socket and both streams are opened together by connectTcp, used by eidSendOUT and closed
     * by closeTcpSocket.
     */
    Socket socket;
    OutputStream outputStream = null;
    InputStream inputStream = null;
    Context context;
    /**
     * Filled by splitSeid during readCard, from a value read through HexUtil.readSeid.
     */
    String seid;
    String reqId;
    private static final int NAC_ONE_STATE_READ_1 = 0;
    private static final int RC_DID_B_READ_MODE = 1;
    /**
     * Cleared by both NFC entry points and set from the encoded serial by readCardWithSn.
     */
    String bleSn = ""; // 蓝牙读卡器sn
    private byte[] buffer = new byte[6];
    private int status = 0;
    /*-------------------------------------------- 自助外设属性实始化 ---------------------------------------------------------------------------*/
    private int mode = RC_DID_B_READ_MODE;
    private int phase = NAC_ONE_STATE_READ_1;
    private boolean enabled = true;
    private boolean ready = true;
    int counter = 0;
    private final int otherMessageWhat = 2001;
    private int retryCount = 1;
    /**
     * Copied from the constructor's readCount, which must be positive for the constructor to reach
     * this assignment.
     */
    int readLength = 1;//读卡次数
    int readAttempts = 0;
    private final int timeoutMillis = 6000;

    /**
     * Holds 0 after successful validation; a negative code, set by the constructor or by
     * markServerIpMissing, makes both NFC entry points report that code instead of reading.
     */
    int errorCode = 0;

    /**
     * Empty until splitDidFirstData takes the first 17 characters of a decrypted server reply; it
     * is passed to the HexUtil readers of the stored request id and seid.
     */
    private String deviceId = "";
    /**
     * Overwritten by both splitReqId and splitSeid, so it holds whichever of them ran last.
     */
    String secretKey = "";
    /**
     * eidSendOUT reads each reply into this buffer in a single read, so one reply is capped at
     * 1423 bytes.
     */
    private byte[] receiveBuffer = new byte[1423];
    /**
     * Appended to the readCertificate header; splitReqId sets it from decrypted data or to a fixed
     * default.
     */
    String birthDate = "";
    /**
     * Set to 1 by splitReqId when the stored request id was decrypted or carries the fixed marker,
     * otherwise 0. It is appended to the header and passed to DeviceInfoBuilder.
     */
    int encryptedFlag = 0;
    private final int readMessageWhat = 200;

    int serverPort;
    String terminalId; // 终端设备号
    /**
     * Set to 128 on every accepted read start, just before the handoff to mainHandler.
     */
    int requestCode; // 读卡命令类型

    /**
     * True from sendReadStartMessage until a failure report or clearReading; while it is true,
     * readCard returns at once.
     */
    boolean reading = false;

    /**
     * 实例化
     */

    @SuppressWarnings("SameParameterValue")
    public EIDReadCardJNI(Context mContext, Handler writeHandler, String serverIP, int mPort,
                          String serverTerminalId, int readCount) throws Exception {
        // A null context or handler throws, because failures are otherwise posted through that
        // handler. The later checks post a failure and return early, leaving terminalId,
        // serverPort and readLength unset and errorCode negative.
        if (mContext == null) {
            throw new Exception("-53007"); //上下文为空
        }

		/* 系统消息 */
        if (writeHandler == null) {
            throw new Exception("-53008"); //系统消息为空
        }
        this.context = mContext;
        this.callbackHandler = writeHandler;
        // "".endsWith(x) is true only when x is empty, so this rejects both a null and an empty
        // address.
        if (serverIP == null || "".endsWith(serverIP)) {
            errorCode = -53009;
            reportReadFailure(errorCode);
            return;
        }
        // Valid TCP ports are 1 to 65535; both 0 and 65536 are rejected with -53010.
        if (mPort <= 0 || mPort > 65535) {
            errorCode = -53010;
            reportReadFailure(errorCode);
            return;
        }

        if (serverTerminalId == null || "".endsWith(serverTerminalId)) {
            errorCode = -13001; // 终端设备号为空
            reportReadFailure(errorCode);
            return;
        } else if (serverTerminalId.length() != 7) {
            errorCode = -13003; // 终端设备号长度错误
            reportReadFailure(errorCode);
            return;
        }else if (readCount <= 0) {
            errorCode = -13011; // 读卡次数必须大于零
            reportReadFailure(errorCode);
            return;
        }
        LogUtil.log("     初始化1    " + serverIP);
        // Cleared only after every check has passed, so a constructor that returned early keeps
        // its negative code.
        errorCode = 0;
        // A literal IP is stored at once. A host name goes to DecodeThread, so serverIp can still
        // be null when the constructor returns and when the next line logs it, and a read started
        // before it is set reports -13010.
        if(HexUtil.isIpAddress(serverIP)){
            serverIp = serverIP;
            LogUtil.log("     初始化2 mip   " + serverIp);
        }else {
            // 域名需先解析为 IP
            new DecodeThread(this, serverIP).start();
        }

        LogUtil.log("     mip    "+serverIp);

        this.terminalId = serverTerminalId;
        this.serverPort = mPort;
        // Both state fields are put back to their initial values for this instance.
        mode = RC_DID_B_READ_MODE;
        phase = NAC_ONE_STATE_READ_1;
        this.readLength = readCount;
    }

    /**
     * Storing -13010 here makes any later NFC read report it through the errorCode check.
     */
    static void markServerIpMissing(EIDReadCardJNI jni) {
        jni.errorCode = -13010;
    }

    /**
     * Clears the in-progress flag so readCard accepts a new read.
     */
    static void clearReading(EIDReadCardJNI jni) {
        jni.reading = false;
    }

    /**
     * Runs ReadCardTask on a new thread, which keeps its work off the calling thread.
     */
    static void startReadThread(EIDReadCardJNI jni) {
        LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~   mip " + jni.serverIp);
        new Thread(new ReadCardTask(jni)).start();
    }

    /**
     * Closes only in NFC mode and only when a tag was bound; an IOException from close propagates
     * to the caller.
     */
    static void closeNfcB(EIDReadCardJNI jni) throws IOException {
        if (jni.nfcB != null && jni.isNfcMode) {
            jni.nfcB.close();
        }
    }

    /*-------------------- Native 函数和变量 ----------------------------*/


    public native int readCardJNI(String reqID, String SeID, String cardType, int state, long SysTime,
                                  int lenth, int kmode, int result, String msg, String rdata);

    /**
     * The mode argument picks the operation: mode 2 produces a field of the certificate header,
     * mode 1 wraps the upload in sendSdData, and mode 3 re-encrypts data for CipherStore.
     */
    public native String encryptJNI(String data, int mmode);

    /**
     * Mode 0 is used on server replies in splitDidFirstData and mode 1 on stored file data in
     * splitReqId and splitSeid.
     */
    public native String SM4DecryptJNI(String data, int mmode);


    // 读卡器识别读卡 发送APDU指令
    public String eidApdu(byte[] bytes) {
        // Sends the command through transceive and returns the reply as hex text, or an empty
        // string if logging or conversion throws. transceive turns card errors into ten zero
        // bytes, so a failed exchange yields their hex rather than an empty string.
        String data = "";

        try {
            LogUtil.log("    eidApdu  输入     " + HexUtil.bytesToHex(bytes) + "     " + nfcB);
            byte[] out = transceive(bytes);
            LogUtil.log("    eidApdu  输出     " + HexUtil.bytesToHex(out));
            data = HexUtil.bytesToHex(out);
        } catch (Exception e) {
            LogUtil.log("    apdu   Exception :    " + e.toString());
        }
        return data;
    }

    /**
     * Performs one request and reply exchange with the server. It returns the reply as hex,
     * "000000" for an accepted first reply, the hex text of 20002 or 22003 on disconnect or
     * timeout, or an empty string on any other error.
     */
    public String eidSendOUT(byte[] out) {
        String st = "";

        try {
            LogUtil.log("    eidSendOUT   in    " + HexUtil.bytesToHex(out));
            // Clearing the buffer keeps bytes from an earlier, longer reply out of this one.
            Arrays.fill(receiveBuffer, (byte) 0);
            int re_len;// 接收的数据长度
            long time = System.currentTimeMillis();
            // If no connection was opened, socket is null; setSoTimeout below then throws
            // NullPointerException and the generic branch returns an empty string.
            if (out != null && outputStream != null) {
                try {
                    outputStream.write(out, 0, out.length);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A read that waits past 5000 ms throws SocketTimeoutException. That is an IOException
            // but not a SocketException, so it maps to 22003.
            socket.setSoTimeout(5000);
            // Only one read is made. At end of stream it returns -1, and the array allocation on
            // the next line then throws NegativeArraySizeException, which the generic branch turns
            // into an empty string.
            re_len = inputStream.read(receiveBuffer);
            byte[] option = new byte[re_len];
            System.arraycopy(receiveBuffer, 0, option, 0, re_len);

            st = HexUtil.bytesToHex(option);
            LogUtil.log(" eidSendOUT  st 1  " + st);

            // A reply that starts with "000000" and carries more data has the device id extracted
            // from it and is reduced to just "000000".
            st = splitDidFirstData(st);
            LogUtil.log(" eidSendOUT  st 2  " + st);
            LogUtil.log("  eidSendOUT  st out  " + st + "   relen   " + re_len + "   etime  " + (System.currentTimeMillis() - time));
        } catch (SocketException ex) { // 服务端断开
            st = HexUtil.bytesToHex("20002".getBytes()); // 服务断开
        } catch (IOException ex) { // 服务超时
            st = HexUtil.bytesToHex("22003".getBytes()); // 连接超时
        } catch (Exception ex) { // 其它异常
            LogUtil.log("  Send OUT Exception:  " + ex.toString());
            st = "";
        }
        LogUtil.log("   st value  " + st);
        return st;
    }


    /**
     * 解析读卡数据
     *
     * @param intent Intent
     */
    public final void readCardFromIntent(Intent intent) {
        // Checks run in a fixed order: missing serverIp, then a stored errorCode, then a read
        // already in progress, then a null intent. Only after all of them pass is the start
        // message posted and the tag examined.
        this.intent = intent;
        isNfcMode = true;
        bleSn = "";
        try {
            startTimeMillis = System.currentTimeMillis(); // 设备请求开始时间
            // serverIp is checked before errorCode, so -13010 wins over any stored validation
            // code.
            if (TextUtils.isEmpty(serverIp)) {
                handleReadFailure(-13010);
                return;
            }
            int ret = errorCode;
            if (ret < 0) {
                if (callbackHandler != null) {
                    handleReadFailure(ret);
                }
                return;
            }

            // A still-connected nfcB means a read is under way, so a second tap is ignored without
            // posting any message.
            if (nfcB != null) {
                if (nfcB.isConnected()) {
                    LogUtil.log("重复读卡");
                    return;
                }
            }
            if (intent == null) {
                handleReadFailure(-53006); // Intent is null
                return;
            } else {
                // The start message is sent before the tag type is checked, so a rejected tag
                // produces a start message followed by a failure message.
                sendReadStartMessage();
            }
            LogUtil.log("   EIDReadCardJNI   NfcReadCard 2 ");
            // 获取标签对象
            Tag mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            boolean b = false;
            // A tag is accepted only if NfcB is its sole technology. For example, a tech list of
            // [NfcB] passes, while [NfcB, IsoDep] and [NfcA] both lead to -93002.
            for (int i = 0; i < mytag.getTechList().length; i++) {
                if (mytag.getTechList()[i].equals(NfcB.class.getName())) {
                    if (mytag.getTechList().length == 1) {
                        b = true;
                    }
                }
            }
            // If connect throws an IOException, the outer catch reports -53002; a
            // SecurityException is reported as -13002.
            if (b) {
                nfcB = NfcB.get(mytag);
                nfcB.connect();
            } else {
                handleReadFailure(-93002); //IC卡类型错误
                return;
            }
            // The read continues on the main thread through mainHandler with what 200.
            requestCode = 128;
            mainHandler.sendEmptyMessage(readMessageWhat);

        } catch (SecurityException e) {
            LogUtil.log(" SecurityException : " + e.toString());
            handleReadFailure(-13002);
        } catch (Exception ex) {
            handleReadFailure(-53002); // nfc错误
        }
    }

    /**
     * Follows the same checks as readCardFromIntent but takes the tag directly, as the reader-mode
     * callback supplies it. It restarts the timer only once the tag is accepted.
     */
    public final void readCardFromTag(final Tag tag) {
        try {
            bleSn = "";
            isNfcMode = true;
            if (TextUtils.isEmpty(serverIp)) {
                reportReadFailure(-13010);
                return;
            }
            int ret = errorCode;
            if (ret < 0) {
                if (callbackHandler != null) {
                    reportReadFailure(ret);
                }
                return;
            }
            if (nfcB != null) {
                if (nfcB.isConnected()) {
                    LogUtil.log("重复读卡");
                    return;
                }
            }


            if (tag == null) {
                reportReadFailure(-53006); // Tag is null
                return;
            } else {
                sendReadStartMessage();
            }

            LogUtil.log("   EIDReadCardJNI   NfcReadCard 2 ");
            // 获取标签对象
            boolean b = false;
            for (int i = 0; i < tag.getTechList().length; i++) {
                if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                    if (tag.getTechList().length == 1) {
                        b = true;
                    }
                }
            }
            if (b) {
                // The timer starts here, after validation and just before connecting, which
                // differs from the intent path where it starts on entry.
                startTimeMillis = System.currentTimeMillis();
                nfcB = NfcB.get(tag);
                nfcB.connect();
                requestCode = 128;
                LogUtil.log("    NfcReadCard  mreqid  " + requestCode + "   mip " + serverIp);
                mainHandler.sendEmptyMessage(readMessageWhat);
            } else {
                reportReadFailure(-93002); //IC卡类型错误
                return;
            }

        } catch (SecurityException e) {
            LogUtil.log(" SecurityException : " + e.toString());
            handleReadFailure(-13002);
        } catch (Exception ex) {
            reportReadFailure(-53002); // nfc错误
        }
    }

    /**
     * 开启 NFC 读卡
     *
     * @param nfcAdapter NfcAdapter
     * @param activity   Activity
     */
    public final void enableReaderMode(NfcAdapter nfcAdapter, Activity activity) {
        // The adapter and activity are stored before being checked, so disableReaderMode later
        // uses whatever was passed here.
        this.nfcAdapter = nfcAdapter;
        this.activity = activity;
        isNfcMode = true;
        if (this.nfcAdapter == null) { // 对象为空
            reportReadFailure(-53012);
            return;
        }
        if (this.activity == null) { // 上下文为空
            reportReadFailure(-53013);
            return;
        }
        Bundle options = new Bundle();
        // Sets the reader's presence check delay to 300 ms.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);
        if (this.nfcAdapter != null) {
            // Every discovered tag is passed to readCardFromTag, which skips tags while a previous
            // one is still connected.
            this.nfcAdapter.enableReaderMode(this.activity,
                    new NfcAdapter.ReaderCallback() {
                        @Override
                        public void onTagDiscovered(final Tag tag) {
                            readCardFromTag(tag);
                        }
                    }, readerFlags, options);
        }
    }

    /**
     * 关闭 Nfc 读卡
     */
    public final void disableReaderMode() {
        // Does nothing unless enableReaderMode stored a non-null adapter, and uses the activity
        // stored at that time.
        if (nfcAdapter != null)
            nfcAdapter.disableReaderMode(activity);
    }


    /*-------------------- Nfc 函数和变量 ----------------------------*/
    NfcB nfcB = null;

    /**
     * 发送读证APDU指令
     *
     * @return int result
     */

    @SuppressWarnings("all")
    private int readCertificate(String socketType, String companyId, String deviceNo) {

        // Returns 999 when every card and server step succeeds (sendSdData later maps 999 to 0),
        // or a negative code otherwise. It first sends a header to the server, then runs fixed
        // card commands, then exchanges the card's data for two server commands, and finally calls
        // readCipherData.
        int result = 0;
        try {
            LogUtil.log(" ------------------------  电子 证照 start ------------------------- ");
            StringBuffer sb = new StringBuffer();
            // The header is hex text built in this exact order: "04", the mode 2 native output, a
            // run of F, the hex of socketType, companyId and deviceNo, the client id, fixed
            // digits, birthDate, and encryptedFlag followed by "0".
            sb.append("04");
            sb.append(encryptJNI("", 2));
            sb.append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            sb.append(HexUtil.strToHex(socketType + companyId + deviceNo));
            sb.append(HexUtil.clientId());
            sb.append("0");
            sb.append("0");
            sb.append("070000");
            sb.append("22");
            sb.append("0000");
            sb.append(birthDate);
            sb.append(encryptedFlag + "0");
            LogUtil.log("     busydata     sb    " + sb.toString());

            // 写读证APDU指令第一段到服务端，并接收服务端第一段返回数据
            String resultStr = eidSendOUT(HexUtil.hexToPacket(sb.toString()));
            // eidSendOUT has already applied splitDidFirstData; this second pass returns "000000"
            // unchanged, because the value has nothing past six characters.
            resultStr = splitDidFirstData(resultStr);
            LogUtil.log("     busydata     sb retu   " + resultStr);

            // Only an exact "000000" continues; any other reply is converted into an error code
            // below.
            if (!TextUtils.isEmpty(resultStr) && resultStr.equals("000000")) {
                result = 0;
            } else {
                // eidSendOUT 的超时与断开码为十六进制文本
                if (resultStr.equals(HexUtil.strToHex("22003")) || resultStr.equals(HexUtil.strToHex("20002"))) {
                    resultStr = "-" + HexUtil.hexToStr(resultStr);
                }
                LogUtil.log(" 错误码  resultStr  2 " + resultStr);
                // Turns a server code such as "F13005" into "-13005", which parses as -13005. A
                // non-numeric reply makes parseInt throw, and the outer catch returns -13012.
                resultStr = resultStr.replaceAll("F", "-");
                result = Integer.parseInt(resultStr); // 读卡服务端错误
                return result;
            }

            // 下发读卡指令
            if (result == 0) {
                //  00 a4 04 00 08 a0000000 03 454944
                byte[] bytes = new byte[]{
                        (byte) 0x00, (byte) 0xa4, (byte) 0x04, (byte) 0x00, (byte) 0x08,
                        (byte) 0xa0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x03,
                        (byte) 0x45, (byte) 0x49, (byte) 0x44
                };
                // Three further fixed commands follow. Each is sent only if the reply to the
                // previous one carries 0x90 at its second-last or third-last byte.
                byte[] gin = new byte[]{
                        (byte) 0x00, (byte) 0xa4, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x40, (byte) 0x00
                };
                byte[] din = new byte[]{
                        (byte) 0x00, (byte) 0xb0, (byte) 0x00, (byte) 0x08, (byte) 0x08 // 8
                };
                byte[] eid = new byte[]{
                        (byte) 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00, (byte) 0x10 // 16
                };

                byte[] out = transceive(bytes);
                LogUtil.log("   apdu   return       " + HexUtil.bytesToHex(out) + "  out.length " + out.length + " out.length-1=" + out[out.length - 2] + " out.length=" + out[out.length - 2] + " out.length-3=" + out[out.length - 3]);

                // A reply ending in 90 00 passes through out[length-2], and one ending in 90 00 00
                // passes through out[length-3]. The ten-zero fallback from transceive passes
                // neither test.
                if (out.length > 4 && (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90)) {
                    out = transceive(gin);
                    LogUtil.log("      apdu1   return      " + HexUtil.bytesToHex(out));
                    if (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90) {

                        out = transceive(din);

                        LogUtil.log("      apdu2   return      " + HexUtil.bytesToHex(out));
                        if (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90) {
                            // The first 8 bytes of this reply, Base64 encoded, become the first
                            // part of the text sent to the server.
                            byte[] linData = new byte[8];
                            System.arraycopy(out, 0, linData, 0, 8);
                            String idcc = Base64.encodeToString(linData, Base64.NO_WRAP);
                            LogUtil.log("    idcc    " + idcc);


                            out = transceive(eid);
                            LogUtil.log("      apdu3   return      " + HexUtil.bytesToHex(out));
                            if (out[out.length - 2] == (byte) 0x90 || out[out.length - 3] == (byte) 0x90) {
                                // The first 16 bytes of this reply, as hex, become the second
                                // part.
                                byte[] datas = new byte[16];
                                System.arraycopy(out, 0, datas, 0, 16);
                                String random = HexUtil.bytesToHex(datas);
                                LogUtil.log("    random    " + random);

                                // Sends "idcc;random" as hex of the text; the reply is converted
                                // back to text before it is checked.
                                resultStr = eidSendOUT(HexUtil.hexToPacket(HexUtil.strToHex(idcc + ";" + random)));
                                LogUtil.log("   result        " + resultStr);
                                resultStr = HexUtil.hexToStr(resultStr);
                                LogUtil.log("   resultStr        " + resultStr);
                                // A reply of ten characters or fewer is treated as an error code
                                // and parsed as in the first step; an empty reply fails parseInt
                                // and ends as -13012.
                                if (TextUtils.isEmpty(resultStr) || resultStr.length() <= 10) {

                                    LogUtil.log(" 错误码  resultStr  2 " + resultStr);
                                    if (resultStr.equals("22003") || resultStr.equals("20002")) {
                                        resultStr = "-" + resultStr;
                                    }
                                    LogUtil.log(" 错误码  resultStr  2 " + resultStr);
                                    resultStr = resultStr.replaceAll("F", "-");
                                    result = Integer.parseInt(resultStr); // 读卡校验服务端错误
                                    return result;
                                }

                                String incmd = "";
                                String outcmd = "";

                                // The reply must have the form "incmd;outcmd". Without a ';' the
                                // index access throws, and the outer catch returns -13012.
                                String[] cp = resultStr.split(";");
                                incmd = cp[0];
                                outcmd = cp[1];

                                LogUtil.log(" incmd " + incmd);
                                LogUtil.log("outcmd  " + outcmd);

                                // Each part is Base64 of UTF-8 hex text describing a card command;
                                // outcmd is sent to the card first and incmd after it.
                                byte[] d = Base64.decode(outcmd, Base64.NO_WRAP);
                                LogUtil.log("外部指令    = " + HexUtil.bytesToHex(d));
                                String s = new String(d, "UTF-8");
                                LogUtil.log("外部指令转换为16进制 : " + s);


                                out = transceive(HexUtil.hexToBytes(s));
                                LogUtil.log(" 外部指令 out   " + HexUtil.bytesToHex(out));
                                // The command fails only when neither status position holds 0x90.
                                if ((out[out.length - 2] != (byte) 0x90) && (out[out.length - 3] != (byte) 0x90)) {
                                    return -33001; // 读卡器错误01
                                }


                                d = Base64.decode(incmd, Base64.NO_WRAP);
                                LogUtil.log("内部指令    = " + HexUtil.bytesToHex(d));
                                String inCmdHex = new String(d, "UTF-8");
                                LogUtil.log("转换为16进制 : " + s);

                                out = transceive(HexUtil.hexToBytes(inCmdHex));
                                LogUtil.log("内部指令返回   " + HexUtil.bytesToHex(out));

                                // Strips the trailing status text from the reply; for example,
                                // "AB129000" becomes "AB12". Any other ending returns -13012.
                                String os = HexUtil.bytesToHex(out);
                                // 只去掉末尾的状态字
                                if (os.endsWith("9000698500")) {
                                    os = os.substring(0, os.length() - 10);
                                } else if (os.endsWith("900000")) {
                                    os = os.substring(0, os.length() - 6);
                                } else if (os.endsWith("9000")) {
                                    os = os.substring(0, os.length() - 4);
                                } else {
                                    return -13012; // 读卡录错误
                                }
                                LogUtil.log("内部指令返回  s  " + os);

                                // The stripped reply, converted back to bytes and Base64 encoded,
                                // is kept for the upload in readDataBlocks.
                                certData = Base64.encodeToString(HexUtil.hexToBytes(os), Base64.NO_WRAP);
                            } else {
                                return -13012; // 读卡录错误

                            }
                        } else {
                            return -13012; // 读卡录错误

                        }
                    } else {
                        return -13012; // 读卡录错误

                    }
                } else {
                    return -13012; // 读卡录错误

                }
            } else {
                return result;
            }

            // Reached only after every card step has succeeded; the cipher read's result (999 or a
            // negative code) becomes this method's result.
            result = readCipherData();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -13012; // 读卡录错误
        }

        return result;
    }

    /**
     * Selects another fixed file, reads a two-byte length and hands it to readDataBlocks. It
     * returns -13012 if a status check fails or anything throws, including a non-numeric reply in
     * readDataBlocks.
     */
    private int readCipherData() {

        int result = -13012;
        try {
            byte[] out;

            byte[] bytes = new byte[]{
                    (byte) 0x00, (byte) 0xa4, (byte) 0x00, (byte) 0x00, (byte) 0x02, (byte) 0x40, (byte) 0x01
            };

            out = transceive(bytes);
            LogUtil.log("CipherData返回   " + HexUtil.bytesToHex(out));
            if ((out[out.length - 2] != (byte) 0x90) && (out[out.length - 3] != (byte) 0x90)) {
                return -13012;
            }

            byte[] datas = new byte[]{
                    (byte) 0x00, (byte) 0xb0, (byte) 0x00, (byte) 0x00, (byte) 0x02
            };

            out = transceive(datas);
            LogUtil.log("CipherData数据返回   " + HexUtil.bytesToHex(out));

            if ((out[out.length - 2] != (byte) 0x90) && (out[out.length - 3] != (byte) 0x90)) {
                return -13012;
            }

            byte[] datalenthdata = new byte[2];
            System.arraycopy(out, 0, datalenthdata, 0, 2);
            // The two bytes are read big-endian through their hex text; for example, bytes 01 2C
            // give "012C", which is 300.
            int datalenth = Integer.parseInt(HexUtil.bytesToHex(datalenthdata), 16);
            LogUtil.log("  输出 去90  datalenth= " + datalenth);
            result = readDataBlocks(datalenth);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }


    /**
     * Reads the file in 128-byte blocks at offsets starting at 2, fills a datalenth-sized array
     * from index 0, and uploads it together with certData. It returns 999 on success, a server
     * code, or -13012.
     */
    private int readDataBlocks(int datalenth) {

        int result;
        byte[] data = new byte[datalenth];
        byte[] out;


        // For 300 bytes, num is 2; the loop below stops once i + 1 exceeds num.
        int num = datalenth / 128;


        for (int i = 0; true; i++) {
            // For a length of 2 or less, nothing is read and result is 0, so only certData and an
            // empty or zeroed data part are uploaded.
            if (2 < datalenth) {
                // 每块 128 字节，偏移从 2 开始
                Integer s = i * 128 + 2;
                // When fewer than 128 bytes remain after offset s, this is the last block, and it
                // requests datalenth - s + 2 bytes.
                if (datalenth - s < 128) {
                    Integer last = datalenth - s + 2;
                    LogUtil.log("last  " + last);
                    // 三位十六进制, 前补 "0" 后为四位偏移
                    String sss = String.format("%03x", s);
                    LogUtil.log("sss  " + sss);
                    String lastdata = Integer.toHexString(last);
                    String apdu = "";
                    // Pads a one-digit length to two hex digits; for example, a length of 5
                    // becomes "05".
                    if (lastdata.length() == 1) {
                        apdu = "00B0" + "0" + sss + "0" + Integer.toHexString(last);
                    } else {
                        apdu = "00B0" + "0" + sss + Integer.toHexString(last);
                    }
                    LogUtil.log("apdu    " + apdu);
                    out = transceive(HexUtil.hexToBytes(apdu));
                    LogUtil.log("getData数据返回   " + HexUtil.bytesToHex(out));
                    // "900000" is tested first because any reply containing it also contains
                    // "9000"; this order chooses a three-byte trim over a two-byte one.
                    if ((HexUtil.bytesToHex(out).contains("900000"))) {
                        System.arraycopy(out, 0, data, i * 128, out.length - 3);
                    } else if ((HexUtil.bytesToHex(out).contains("9000"))) {
                        System.arraycopy(out, 0, data, i * 128, out.length - 2);
                    } else {
                        return -13012;
                    }
                } else {
                    // Pads the offset to four hex digits and always requests 0x80 bytes; for
                    // example, s = 2 gives "00B0000280" and s = 130 gives "00B0008280".
                    String sss = Integer.toHexString(s);
                    String apdu = "";
                    if (sss.length() == 1) {
                        apdu = "00B0" + "000" + sss + "80";
                    } else if (sss.length() == 3) {
                        apdu = "00B0" + "0" + sss + "80";
                    } else {
                        apdu = "00B0" + "00" + sss + "80";
                    }
                    LogUtil.log("apdu    " + apdu);
                    out = transceive(HexUtil.hexToBytes(apdu));
                    LogUtil.log("apdu  " + apdu + "getData数据返回   " + HexUtil.bytesToHex(out));
                    if ((HexUtil.bytesToHex(out).contains("900000"))) {
                        System.arraycopy(out, 0, data, i * 128, out.length - 3);
                    } else if ((HexUtil.bytesToHex(out).contains("9000"))) {
                        System.arraycopy(out, 0, data, i * 128, out.length - 2);
                    } else {
                        return -13012;
                    }
                }
                LogUtil.log("num " + (i + 1) + "  data " + HexUtil.bytesToHex(data));
            } else {
                result = 0;
                break;
            }

            // With 300 bytes the blocks are read at i = 0, 1 and 2 (offsets 2, 130 and 258), and
            // the loop exits after i = 2 because num is 2.
            if (num < i + 1) {
                result = 0;
                break;
            }
        }

        if (result == 0) {
            // The upload text is certData, then ';', then the Base64 of the read data.
            String allCipherData = certData + ";" + Base64.encodeToString(data, Base64.NO_WRAP);

            LogUtil.log("     getData   s " + allCipherData);
            // Splits the text at half its character count; for an odd length, the second half is
            // one character longer.
            String arrStr = allCipherData.substring(0, allCipherData.length() / 2);
            String arrStr2 = allCipherData.substring(allCipherData.length() / 2);

            LogUtil.log("     arrStr    " + arrStr);
            LogUtil.log("     arrStr2    " + arrStr2);

            // The first half must be answered with exactly "000000"; the timeout and disconnect
            // texts get a minus sign, and any other text is parsed as a code.
            String returnMsg = eidSendOUT(HexUtil.hexToPacket(HexUtil.strToHex(arrStr)));
            returnMsg = HexUtil.hexToStr(returnMsg);
            LogUtil.log("  resultStr   " + returnMsg);
            if (TextUtils.isEmpty(returnMsg) || !returnMsg.equals("000000")) {
                if (returnMsg.equals("22003") || returnMsg.equals("20002")) {
                    returnMsg = "-" + returnMsg;
                }
                LogUtil.log(" 错误码  resultStr  datas1 " + returnMsg);
                returnMsg = returnMsg.replaceAll("F", "-");
                result = Integer.parseInt(returnMsg); // 读卡服务端错误
                return result;
            }
            // The second half must be answered with one fixed text. Anything else is parsed as a
            // code, and a non-numeric reply throws up to readCipherData, which then returns
            // -13012.
            returnMsg = eidSendOUT(HexUtil.hexToPacket(HexUtil.strToHex(arrStr2)));
            LogUtil.log("     getData   retu1 " + returnMsg);

            LogUtil.log(" ------------------------  电子 证照 end ------------------------- ");
            returnMsg = HexUtil.hexToStr(returnMsg);
            LogUtil.log("  resultStr1   " + returnMsg);
            if (TextUtils.isEmpty(returnMsg) || !returnMsg.equals("ffffff000c8600900021fefe")) {
                LogUtil.log(" 错误码  resultStr  datas2 " + returnMsg);
                returnMsg = returnMsg.replaceAll("F", "-");
                result = Integer.parseInt(returnMsg); // 读卡服务端错误
                return result;
            }
            // 999 marks full success; sendSdData maps it to 0 before reporting.
            return 999;
        } else {
            return -13012;
        }

    }

    /**
     * 通知读卡开始
     */
    private void sendReadStartMessage() {
        // Sets reading before posting, so readCard turns away new reads from this point on.
        reading = true;
        Message readSatrtMessage = new Message();
        readSatrtMessage.what = 10000001;
        callbackHandler.sendMessage(readSatrtMessage);
    }

    /**
     * Posts what 30000003 with the result text in obj to the caller's handler.
     */
    static void sendReadSuccess(EIDReadCardJNI jni, String data) {
        LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡成功~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    ");
        Message message = new Message();
        message.what = 30000003;
        message.obj = data;
        jni.callbackHandler.sendMessage(message);
    }

    /**
     * 建立 TCP 连接
     */
    String serverIp ;// 域名 IP

    /**
     * Package-level entry point that lets the read task open the server connection.
     */
    static int openTcp(EIDReadCardJNI jni, String mip, int mport) {
        return jni.connectTcp(mip, mport);
    }

    /**
     * Returns 0 when the socket and both streams are ready; otherwise -20001 for connect or name
     * errors, or -20002 for other socket errors.
     */
    private int connectTcp(String mip, int mport) {
        try {
            LogUtil.log(" tcpInit  serverIP "+mip + "    serverPort  " + mport);
            socket = new Socket();
            // Waits up to 3000 ms for the connection.
            socket.connect(new InetSocketAddress(mip, mport), 3000);
            if (!socket.isConnected()) {
                socket.connect(new InetSocketAddress(mip, mport), 2000);
            }
            // Sets a 5000 ms read timeout and disables Nagle's algorithm, so each small request
            // packet is sent at once.
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);
            this.outputStream = socket.getOutputStream();
            this.inputStream = socket.getInputStream();
            return 0;
        } catch (ConnectException ex) { // 链接异常
            // A connect timeout throws SocketTimeoutException, which matches none of the specific
            // catches and ends in the generic branch as -20001.
            return -20001;
        } catch (UnknownHostException ex) { // 无法识别异常
            return -20001;
        } catch (SocketException ex) { // 服务端断开
            return -20002;
        } catch (Exception ex) { // 错误
            LogUtil.log("  tcp init Exception： " + ex.toString());
            return -20001;
        }
    }

    /**
     * Closes the input stream, output stream and socket in that order; an IOException from one
     * close propagates and skips the remaining ones.
     */
    static void closeTcpSocket(EIDReadCardJNI jni) throws IOException {
        LogUtil.log("closeTcpsocket");
        if (jni.inputStream != null) {
            jni.inputStream.close();
        }
        if (jni.outputStream != null) {
            jni.outputStream.close();
        }
        if (jni.socket != null) {
            jni.socket.close();
        }
    }

    /**
     * Sends one command to the card and returns its reply. On failure it returns zero-filled
     * bytes, which fail every 0x90 status check made by the callers.
     */
    private byte[] transceive(byte[] apdu) {
        byte[] outBytes = new byte[260];
        try {
            Arrays.fill(outBytes, (byte) 0);
            if (isNfcMode) {
                outBytes = nfcB.transceive(apdu);
                return outBytes;
            } else {
                // cardType 1 uses the type B callback and 2 the type A one. Any other value leaves
                // outBytes as the 260 zero bytes allocated above, and those are returned.
                if (cardType == 1) {
                    outBytes = readCallback.transceiveTypeB(apdu);
                } else if (cardType == 2) {
                    outBytes = readCallback.transceiveTypeA(apdu);
                }
                // A null reply from the callback is replaced by ten zero bytes, so callers can
                // index from the end without a null check.
                if (outBytes == null) {
                    byte[] data = new byte[10]; // 错误
                    Arrays.fill(data, (byte) 0);
                    return data;
                }
                return outBytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] data = new byte[10];
            Arrays.fill(data, (byte) 0);
            return data;
        }
    }

    /**
     * Package-level entry point for the certificate read; it returns 999 on success or a negative
     * code.
     */
    static int runReadCertificate(EIDReadCardJNI jni, String socketType, String companyId, String deviceNo) {
        return jni.readCertificate(socketType, companyId, deviceNo);
    }

    /**
     * Package-level access to handleReadFailure.
     */
    static void notifyReadFailure(EIDReadCardJNI jni, int code) {
        jni.handleReadFailure(code);
    }

    /**
     * Clears reading, then either closes the connected tag or drops an unconnected one, and posts
     * what 90000009 with the code in arg1. Closing leaves nfcB unconnected, so the duplicate-read
     * check does not block the next tap. When nfcB is null, isConnected throws, the exception is
     * swallowed, and the message is still posted.
     */
    private void handleReadFailure(int code) {
        try {
            LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    " + code);
            reading = false;
            if (isNfcMode) {
                if (nfcB.isConnected()) {
                    nfcB.close(); // 关闭 nfcB
                } else {
                    if (nfcB != null) {
                        nfcB = null;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略关闭异常
        }
        Message message = new Message();
        message.what = 90000009;
        message.arg1 = code;
        callbackHandler.sendMessage(message);
    }

    /**
     * Posts the -13010 failure for a missing server address.
     */
    static void reportServerIpMissing(EIDReadCardJNI jni) {
        jni.reportReadFailure(-13010);
    }

    /**
     * Performs the same steps as handleReadFailure; the constructor and the tag path report
     * through it.
     */
    final void reportReadFailure(int code) {
        try {
            LogUtil.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~读卡失败~~~~~~~~~~~~~~~~~~~~~~~~~~~~~    " + code);
            reading = false;
            if (isNfcMode) {
                if (nfcB.isConnected()) {
                    nfcB.close(); // 关闭 nfcB
                } else {
                    if (nfcB != null) {
                        nfcB = null;
                    }
                }
            }

        } catch (Exception e) {
            // 忽略关闭异常
        }
        Message message = new Message();
        message.what = 90000009;
        message.arg1 = code;
        callbackHandler.sendMessage(message);
    }

    /**
     * Package-level entry point for the result upload; it returns the server's reply as hex.
     */
    static String uploadSdData(EIDReadCardJNI jni, int resultcode, String busData) {
        return jni.sendSdData(resultcode, busData);
    }

    /**
     * Builds the device-info JSON with the elapsed time and result code, then encrypts it with
     * mode 1 and sends it. Success code 999 is reported as 0. It returns an empty string if
     * anything throws.
     */
    private String sendSdData(int resultcode, String busData) {
        String sdData = "";
        try {
            elapsedMillis = System.currentTimeMillis() - startTimeMillis; // 设备请求耗时
            if (resultcode == 999) {
                resultcode = 0;
            }
            String deviceInfoJson = DeviceInfoBuilder.buildDeviceInfo(context, terminalId, reqId, startTimeMillis, resultcode,
                    elapsedMillis, busData, encryptedFlag);
            LogUtil.log("  sendSD  s11 = " + deviceInfoJson);
            String input = "";
            // When busData is "0", the fixed prefix is encrypted along with the data; otherwise it
            // is prepended to the encrypted text.
            if ("0".equals(busData)) {
                input = HexUtil.strToHex(deviceInfoJson);
                input = encryptJNI("DBDBDDBB" + input, 1);
            } else {
                input = encryptJNI(HexUtil.strToHex(deviceInfoJson), 1);
                input = "DBDBDDBB" + input;
            }
            LogUtil.log("  sendSD  str = " + input);
            sdData = eidSendOUT(HexUtil.hexToPacket(input));
            LogUtil.log("  sendSD  sdStr = " + sdData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sdData;
    }

    static String loadReqId(EIDReadCardJNI jni, Context context) {
        return jni.splitReqId(context);
    }

    /**
     * 解析 reqId
     *
     * @param context Context
     */
    private String splitReqId(Context context) {
        // Reads the stored request id and derives reqId, secretKey, birthDate and encryptedFlag
        // from it. It returns reqId, which is cleared if any step throws; fields already assigned
        // keep their new values.
        try {
            String reqid = HexUtil.readReqId(context, deviceId);
            LogUtil.log("splitReqID   reqid  " + reqid);
            if (!TextUtils.isEmpty(reqid)) {
                // Data longer than 25 characters is decrypted after its first 8 characters. The
                // first 17 decrypted characters become secretKey, and the rest, minus its final
                // character, becomes birthDate.
                if (reqid.length() > 25) {
                    encryptedFlag = 1;
                    LogUtil.log("  splitReqID 解密前    " + reqid.substring(8));
                    String s = SM4DecryptJNI(reqid.substring(8), 1);
                    LogUtil.log("  splitReqID 解密文件数据 1   " + s);
                    LogUtil.log("  splitReqID 解密文件数据   2   " + s.substring(0, s.length() - 1));
                    secretKey = s.substring(0, 17);
                    // reqId keeps the stored 8-character prefix followed by the 17-character key.
                    reqId = reqid.substring(0, 8) + secretKey;
                    birthDate = s.substring(17, s.length() - 1); // 去掉最后一位
                } else if (reqid.contains("FABFABFABFABFABFA")) {
                    encryptedFlag = 1;
                    birthDate = "19700101";
                    reqId = reqid;
                    secretKey = "FABFABFABFABFABFA";
                } else {
                    encryptedFlag = 0;
                    birthDate = "19700101";
                    reqId = reqid;
                    // Other data is used unencrypted, and everything after the first 8 characters
                    // becomes the key.
                    secretKey = reqid.substring(8);
                }

            }
        } catch (Exception ex) {
            reqId = "";
            ex.printStackTrace();
        }
        return reqId;
    }


    /**
     * A reply that starts with "000000" and carries more data is decrypted with mode 0. The device
     * id is taken from the first 17 characters, the mode 3 re-encryption is stored, and "000000"
     * is returned. Any other input comes back unchanged.
     */
    private String splitDidFirstData(String resultStr) {
        LogUtil.log("    splitDIDFirstData  第一条业务数据返回处理  " + resultStr);
        if (!TextUtils.isEmpty(resultStr)) {
            if (resultStr.startsWith("000000") && (resultStr.length() > 6)) {
                LogUtil.log("    splitDIDFirstData 第一条业务数据返回处理  走did  " + resultStr);
                LogUtil.log("    splitDIDFirstData 第一条业务数据返回处理  走did  " + resultStr.substring(6, 31));
                String decrypted = SM4DecryptJNI(resultStr.substring(6), 0);
                LogUtil.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密  " + decrypted);
                String encrypted = encryptJNI(decrypted, 3);
                LogUtil.log("    splitDIDFirstData 第一条业务数据返回处理  走did  解密后  在SM4加密  " + encrypted);
                try {
                    // A decrypted text shorter than 17 characters throws here; the exception is
                    // only printed, deviceId keeps its old value, and nothing is saved.
                    deviceId = decrypted.substring(0, 17);
                    LogUtil.log("  splitDIDFirstData mdid  " + deviceId);
                    CipherStore.save(encrypted);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Replaces reqId's tail after its first 8 characters with deviceId. String.replace
                // substitutes every occurrence of that tail text, not only the last one.
                reqId = reqId.replace(reqId.substring(8), deviceId);
                LogUtil.log("    splitDIDFirstData mreqid  " + reqId);
                return "000000";
            } else {
                LogUtil.log("    splitDIDFirstData 2  " + resultStr);
                return resultStr;
            }
        } else {
            LogUtil.log("    splitDIDFirstData 2  " + resultStr);
            return resultStr;
        }
    }


    /**
     * Reads the stored seid. Data longer than 32 characters is decrypted after its 2-character
     * prefix and rebuilt from that prefix, the 17-character key and HexUtil.padString(13); shorter
     * data is used as is. On an exception seid becomes empty.
     */
    private String splitSeid(Context context) {
        try {
            String seid = HexUtil.readSeid(context, deviceId);
            LogUtil.log("splitDIDSeid   seid  " + seid);
            if (!TextUtils.isEmpty(seid)) {
                if (seid.length() > 32) {
                    LogUtil.log("  splitDIDSeid 解密前    " + seid.substring(2));
                    String s = SM4DecryptJNI(seid.substring(2), 1);
                    LogUtil.log("  splitDIDSeid 解密文件数据 1   " + s);
                    LogUtil.log("  splitDIDSeid 解密文件数据   2   " + s.substring(0, s.length() - 1));
                    secretKey = s.substring(0, 17);
                    // 30 minus the key length gives 13 for a 17-character key, which is the length
                    // passed to padString.
                    this.seid = seid.substring(0, 2) + secretKey + HexUtil.padString(30 - secretKey.length());
                    LogUtil.log("  splitDIDSeid 解密文件数据 3  mimei " + secretKey);
                    LogUtil.log("  splitDIDSeid 解密文件数据 4  mseid " + this.seid);
                } else {
                    this.seid = seid;
                }
            }
        } catch (Exception ex) {
            this.seid = "";
            ex.printStackTrace();
        }
        return this.seid;
    }

    /**
     * Set only by readCard, from the caller's choice or from isCardType.
     */
    int cardType; // 1 为 B 类卡，2 为 A 类卡


    // 读卡器识别读卡
    private int isCardType() {

        // Probes with a fixed command through the type A callback. A reply longer than 5 bytes
        // means type A (2); a shorter or null reply means type B (1). An exception leaves 0, which
        // readCard reports as -1.
        int cardType = 0;

        byte[] apdu = new byte[]{
                (byte) 0x00, (byte) 0xa4, (byte) 0x04, (byte) 0x00, (byte) 0x08, (byte) 0xa0, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x45, (byte) 0x49, (byte) 0x44
        };
        try {
            byte[] out = readCallback.transceiveTypeA(apdu);
            LogUtil.log("isCardType     " + HexUtil.bytesToHex(out));
            if (out != null) {
                if (out.length > 5) {
                    cardType = 2;
                } else {
                    cardType = 1;
                }
            } else {
                cardType = 1;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardType;
    }

    /**
     * Starts a read through the external reader callback. It validates the callback and the card
     * type (0 means detect it), posts the start message, loads seid, restarts the timer and hands
     * off to mainHandler with what 200.
     */
    public void readCard(final int cardType, final VelteFenReadCardCallBack callback) {
        // 读卡中不改动正在使用的回调、模式与卡类型
        if (reading) {
            return;
        }
        // The callback and mode are set only after the in-progress check, so a rejected call
        // leaves an ongoing read untouched.
        this.readCallback = callback;
        isNfcMode = false;
        try {
            if (this.readCallback == null) {
                reportReadFailure(-53020);
                return;
            }
            // Only 0, 1 and 2 are accepted; for example, 3 gets -13009.
            if (cardType != 0 && cardType != 1 && cardType != 2) {
                reportReadFailure(-13009);
                return;
            }
            this.cardType = 0;

            if (cardType == 0) {
                // Detection sends a card command, so it runs before the start message and its
                // failure is reported as -1.
                this.cardType = isCardType();
            } else {
                this.cardType = cardType;
            }
            if (this.cardType == 0) {
                reportReadFailure(-1);
                return;
            } else {
                sendReadStartMessage();
            }

            // seid is loaded after the start message, and an empty result does not stop the read.
            seid = splitSeid(context);
            LogUtil.log("ReadCard mseid = " + seid);

            requestCode = 128;
            LogUtil.log("    NfcReadCard  mreqid  " + requestCode);
            startTimeMillis = System.currentTimeMillis();
            mainHandler.sendEmptyMessage(readMessageWhat);

        } catch (SecurityException e) {
            LogUtil.log(" SecurityException : " + e.toString());
            handleReadFailure(-13002);
        } catch (Exception ex) {

        }

    }

    /**
     * The encoded serial is stored before readCard runs, so bleSn changes even when readCard
     * returns early because a read is already in progress.
     */
    public void readCardWithSn(final int cardType, final VelteFenReadCardCallBack callback, final String sn) {
        bleSn = HexUtil.encodeSn(sn);
        LogUtil.log("ReadCard   蓝牙读卡器SN =" + bleSn);
        readCard(cardType, callback);

    }
}
