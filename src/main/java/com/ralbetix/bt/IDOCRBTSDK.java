package com.ralbetix.bt;

/**
 * 蓝牙读卡器
 */
public class IDOCRBTSDK {
    /**
     * 返回sdk版本号
     *
     * @return sdk版本号
     */
    public static String getSDKVersion() {
        // Fixed version string reported by the SDK.
        return "2.1.3";
    }
}
