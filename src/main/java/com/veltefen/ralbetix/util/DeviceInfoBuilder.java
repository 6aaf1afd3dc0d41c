package com.veltefen.ralbetix.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {

    // 设备请求信息 (读卡结束后上报服务端)
    public static String buildDeviceInfo(Context context, String terminalId, String reqId, long startTime,
                                         int resultCode, long elapsed, String busData, int encryptedFlag)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("terminalId", terminalId);
        json.put("reqId", reqId);
        json.put("startTime", startTime);
        json.put("resultCode", resultCode);
        json.put("elapsed", elapsed);
        json.put("busData", busData);
        json.put("encryptedFlag", encryptedFlag);
        return json.toString();
    }
}
