/*
 * Connects one Bluetooth card reader and reads cards through it, keeping all state in one shared
 * instance. initBT must run first: it validates and stores the server settings and the callback,
 * then builds the VelteFenSE instance. connectBT then picks one of two reader backends from the
 * device name and records the choice in btType. readCard drives the VelteFenSE read, whose type-B
 * APDUs go through eidlinkreadcardcallback to whichever backend btType names. Every status
 * accessor branches on btType in the same way.
 */
package com.ralbetix.bt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.althico.devbt.Dev;
import com.althico.devbt.DevBTV2;
import com.veltefen.ralbetix.sdk.VelteFenReadCardCallBack;
import com.veltefen.ralbetix.sdk.VelteFenSE;
import com.veltefen.ralbetix.sdk.VelteFenSEFactory;
import com.dranefen.readcardbt.ReadCardBtCallBack;
import com.dranefen.readcardbt.util.SReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IDOCRBT {
    /**
     * Created lazily by getInstance. release sets it back to null, so the next getInstance builds
     * an empty object that needs initBT again.
     */
    private static IDOCRBT ralbetixBT = null;
    private Context mCon;
    private Dev devBluetooth;
    private VelteFenSE eid;
    private BluetoothDevice mdev;
    /**
     * 0 selects the SReader singleton and 1 selects devBluetooth. connectBT sets it, and until
     * then the default of 0 sends every call to SReader.
     */
    private int btType = 0;
    private int mport;
    private String mcid = "";
    private String mip = "";
    private int mtimes;
    private IDOCRBTCallBack midBTcallback;
    /**
     * Created on the first connectBT. Only the type-1 connect runs on it, so that connect happens
     * off the caller's thread. release shuts it down.
     */
    ExecutorService singleThreadExecutor;
    private static final int READ_CARD_START = 10000001;
    private static final int READ_CARD_FAILED = 90000009;
    private static final int READ_CARD_SUCCESS = 30000003;
    /**
     * This handler is passed to VelteFenSEFactory in initEid. Its handleMessage runs on the main
     * looper, so the calls to midBTcallback made here happen on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case READ_CARD_FAILED:
                    int errorCode = msg.arg1;
                    // -20001 rebuilds eid from the stored settings before the failure is reported,
                    // so the next readCard uses a new instance.
                    if (errorCode == -20001) {
                        initEid();
                    }
                    midBTcallback.onFailed(errorCode);
                    break;
                case READ_CARD_SUCCESS:
                    String rd = (String)msg.obj;
                    // Only the SReader backend gets an explicit closeAntenna before the result
                    // string is delivered.
                    if(btType == 0){
                        SReader.getInstance().closeAntenna();
                    }
                    midBTcallback.onSuccess(rd);
                    break;
                case READ_CARD_START:
                    break;
            }
        }
    };

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second stops two threads from each creating one.
     */
    public static IDOCRBT getInstance() {
        if (ralbetixBT == null) {
            synchronized (IDOCRBT.class) {
                if (ralbetixBT == null) {
                    ralbetixBT = new IDOCRBT();
                }
            }
        }
        return ralbetixBT;
    }

    /**
     * Only a null callback is thrown, as an Exception with message "-53032". Every other bad
     * argument goes to onFailed and nothing is stored. Checks run in order and only the first
     * failure is reported; for example port 70000 gives -53010 and times 6 gives -13011. eid is
     * built only after all checks pass.
     */
    public void initBT(Context mContext, String cid, String ip, int port, int times, IDOCRBTCallBack idBTcallback)
            throws Exception {
        if (idBTcallback == null) {
            throw (new Exception("-53032"));
        } else {
            midBTcallback = idBTcallback;
            if (mContext == null) {
                midBTcallback.onFailed(-53007);
            } else if (TextUtils.isEmpty(cid)) {
                midBTcallback.onFailed(-13001);
            } else if (TextUtils.isEmpty(ip)) {
                midBTcallback.onFailed(-53009);
            } else if (port <= 0 || port > 65535) {
                midBTcallback.onFailed(-53010);
            } else if (times <= 0 || times > 5) {
                midBTcallback.onFailed(-13011);
            } else {
                mCon = mContext;
                mcid = cid;
                mip = ip;
                mport = port;
                mtimes = times;
                initEid();
            }
        }
    }

    /**
     * Relies on mCon and midBTcallback from initBT. A null device is reported as -53033, and a
     * name matching neither rule is reported as -53034.
     */
    public void connectBT(final BluetoothDevice dev) {
        if (dev != null) {
            mdev = dev;
            if (singleThreadExecutor == null) {
                singleThreadExecutor = Executors.newSingleThreadExecutor();
            }
            String btname = dev.getName();
            // A name containing "CMBCCD" or "sReader" anywhere selects type 0. This test runs
            // first, so a name that starts with "EID" and also contains one of these goes to type
            // 0.
            if (!TextUtils.isEmpty(btname) && (btname.contains("CMBCCD") || btname.contains("sReader"))) {
                btType = 0;
                // If init returns false, nothing is reported here. When it succeeds, connection
                // events reach midBTcallback through the listener below.
                boolean flag = SReader.getInstance().init(mCon, new ReadCardBtCallBack() {
                    @Override
                    public void btNotConnect() {
                        midBTcallback.btNotConnect();
                    }

                    @Override
                    public void onConnectFailed() {
                        midBTcallback.onConnectFailed();
                    }

                    @Override
                    public void onConnectSuccess(BluetoothDevice device) {
                        midBTcallback.onConnectSuccess();
                    }

                    @Override
                    public void onDisconnect() {
                        midBTcallback.onDisconnect();
                    }

                    // Search events from SReader are not passed on.
                    @Override
                    public void onFoundDev(BluetoothDevice device) {
                    }

                    @Override
                    public void onReadCardFailed() {
                        midBTcallback.onReadCardFailed();
                    }

                    @Override
                    public void onStartSearch() {
                    }

                    @Override
                    public void onStopSearch() {
                    }
                });
                if (flag) {
                    // A false return is reported as -53038. Success is reported separately,
                    // through onConnectSuccess in the listener above.
                    boolean connectFlag = SReader.getInstance().connect(dev);
                    if (!connectFlag) {
                        midBTcallback.onFailed(-53038);
                    }
                }
            } else if (!TextUtils.isEmpty(btname) && btname.startsWith("EID")) {
                btType = 1;
                if (devBluetooth == null) {
                    devBluetooth = DevBTV2.getInstance();
                }
                // init runs on every type-1 connect, and a failure is reported as onDisconnect
                // rather than through onFailed.
                boolean initFlag = devBluetooth.init(mCon);
                if (initFlag) {
                    if (singleThreadExecutor != null) {
                        // connect blocks on the executor thread, so onConnectSuccess and
                        // onConnectFailed arrive on that thread, not on the main thread.
                        singleThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean f = devBluetooth.connect(dev);
                                if (f) {
                                    midBTcallback.onConnectSuccess();
                                } else {
                                    midBTcallback.onConnectFailed();
                                }
                            }
                        });
                    }
                } else {
                    midBTcallback.onDisconnect();
                }
            } else {
                midBTcallback.onFailed(-53034);
            }
        } else {
            midBTcallback.onFailed(-53033);
        }

    }

    /**
     * For type 0 no callback is made here. For type 1, onDisconnect is called only when disconnect
     * returns true. Exceptions are printed and swallowed.
     */
    public void disConnect() {
        try{
            if(btType == 0){
                SReader.getInstance().disConnect();
            }else{
                if(devBluetooth!=null){
                    boolean flag = devBluetooth.disconnect();
                    if(flag){
                        midBTcallback.onDisconnect();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Type 1 only drops the reference without disconnecting; both kinds stop the connect executor
     * and clear the singleton.
     */
    public void release() {
        try{
            if (singleThreadExecutor != null) {
                singleThreadExecutor.shutdown();
            }
            if(btType == 0){
                SReader.getInstance().release();
            }else{
                devBluetooth = null;
            }
            // Once cleared, getInstance returns a new object with no settings, callback or device.
            ralbetixBT = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false until connectBT has stored a device, whatever the backend reports. Type 0
     * passes null to SReader.isConnect.
     */
    public boolean isConnect() {
        boolean flag = false;
        if (mdev != null) {
            if (btType == 0) {
                flag = SReader.getInstance().isConnect(null);
            } else {
                if (devBluetooth != null) {
                    flag = devBluetooth.isConnect();
                }
            }
        }
        return flag;
    }

    /**
     * Steps run in order: check that eid exists, activate the card (type 1 only), check the
     * connection, then check the serial number. The first failing step ends the call with its own
     * code. The read result is not returned here.
     */
    public void readCard() {
        if (eid == null) {
            midBTcallback.onFailed(-53007);
            return;
        }
        boolean flag = true;
        if(btType == 1){
            flag = devBluetooth.activeCard();
            if(!flag){
                midBTcallback.onFailed(-53035);
                return;
            }
        }
        // Reaching this line means flag is true, since type 0 never changes it and type 1 returns
        // early when it is false. The outcome therefore depends on isConnect.
        if (isConnect() && flag) {
            String sn =getDeviceSN();
            if (!TextUtils.isEmpty(sn)) {
                eid.ReadCardBT(1, eidlinkreadcardcallback, sn);
            } else {
                midBTcallback.onFailed(-53037);
            }
        } else {
            midBTcallback.onFailed(-53036);
        }
    }

    /**
     * Each byte becomes two uppercase hex digits; the & 0xFF stops negative bytes from
     * sign-extending. For example {0x0A, (byte)0xFF} gives "0AFF". A null array throws inside the
     * try, and "" is returned.
     */
    public static String printHexString(byte[] b) {
        String bstr = "";
        try {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                bstr += hex.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bstr;
    }

    /**
     * Passed to eid.ReadCardBT. Type A always answers null. Type B forwards the APDU to the
     * backend chosen by btType.
     */
    VelteFenReadCardCallBack eidlinkreadcardcallback = new VelteFenReadCardCallBack() {
        @Override
        public byte[] transceiveTypeA(byte[] apdu) {

            return null;
        }

        @Override
        public byte[] transceiveTypeB(byte[] apdu) {
            byte[] response = null;
            if(btType == 0){
                response = SReader.getInstance().sendApdu(apdu);
            }else{
                if(devBluetooth!=null){
                    // With type 1 and no devBluetooth, the response is null.
                    response = devBluetooth.sendApdu(apdu);
                }
            }
            return response;
        }
    };

    /**
     * Needs the settings stored by initBT; on an exception eid is cleared, so readCard reports
     * -53007 instead of using a broken instance.
     */
    private void initEid() {
        try {
            eid = VelteFenSEFactory.getVelteFenSEForNfc(mHandler, mCon, mcid, mip, mport, mtimes);
        } catch (Exception e) {
            e.printStackTrace();
            eid = null;
        }
    }

    public String getDeviceSN(){
        if(btType == 0){
            return SReader.getInstance().getSN();
        }else{
            return devBluetooth.getDevSN();
        }
    }

    public int getBatteryLevel(){
        if(btType == 0){
            return SReader.getInstance().getBatteryLevel();
        }else{
            // The type-1 accessors fall back to 0 or "" when devBluetooth is null.
            return devBluetooth != null ? devBluetooth.getBatteryPower() : 0;
        }
    }

    public String getBTName(){
        if(btType == 0){
            return SReader.getInstance().getBTName();
        }else{
            return devBluetooth != null ? devBluetooth.getBTName() : "" ;
        }
    }

    public String getBTMAC(){
        if(btType == 0){
            return SReader.getInstance().getBTMAC();
        }else{
            return devBluetooth != null ? devBluetooth.getDevMac() : "";
        }
    }

    public String getHardVersion(){
        if(btType == 0){
            return SReader.getInstance().getHardVersion();
        }else{
            // The +"" turns the version value into a String.
            return devBluetooth != null ? devBluetooth.getDevHWVersion()+"" : "";
        }
    }

    public String getSoftVersion(){
        if(btType == 0){
            return SReader.getInstance().getSoftVersion();
        }else{
            return devBluetooth != null ? devBluetooth.getDevSWVersion()+"" : "";
        }
    }
}
