/*
 * Turns an integer error code from the card reader into a Chinese message for display, using a
 * fixed chain of equality checks. Codes outside the chain, including zero and positive values,
 * fall through to the same generic read-failure text that -1 and -53035 return. Because of this,
 * the method never returns null, and a caller cannot tell an unknown code apart from a read
 * failure by its message.
 */
package com.veltefen.anfang.http;

public class BlueToothErrorCode {
    /**
     * The checks are independent equality tests, so their order does not change the result. Adding
     * a code means adding one more branch before the final return.
     */
    public static String getErrorMessage(int errorCode) {
        if (errorCode == -1) {
            return "读卡失败";
        } else if (errorCode == -13001) {
            return "CID为空";
        } else if (errorCode == -13002) {
            return "设备ID为空";
        } else if (errorCode == -13003) {
            return "CID错误";
        } else if (errorCode == -13007) {
            return "终端存储权限不足";
        } else if (errorCode == -13010) {
            return "解析域名异常";
        } else if (errorCode == -13011) {
            return "重复次数无效";
        } else if (errorCode == -20001) {
            return "网络连接异常";
        } else if (errorCode == -20002) {
            return "网络异常断开";
        } else if (errorCode == -20003) {
            return "连接时延服务超时";
        } else if (errorCode == -20004) {
            return "连接时延服务异常";
        } else if (errorCode == -22003) {
            return "数据传输错误";
        } else if (errorCode == -53002) {
            return "NFC-B连接异常";
        } else if (errorCode == -53006) {
            return "intent对象为空";
        } else if (errorCode == -53007) {
            return "Context对象为空";
        } else if (errorCode == -53008) {
            return "Handler对象为空";
        } else if (errorCode == -53009) {
            return "IP或 域名为空";
        } else if (errorCode == -53010) {
            return "port错误";
        } else if (errorCode == -53011) {
            return "IP或 域名格式错误";
        } else if (errorCode == -53012) {
            return "NfcAdapter对象为空";
        } else if (errorCode == -53013) {
            return "Activity对象为空";
        } else if (errorCode == -53020) {
            return "外部输入参数为空";
        } else if (errorCode == -53034) {
            return "错误的蓝牙读卡器";
        } else if (errorCode == -53035) {
            return "读卡失败";
        } else if (errorCode == -53036) {
            return "蓝牙未连接";
        } else if (errorCode == -54004) {
            return "初始化网关失败";
        } else if (errorCode == -93002) {
            return "错误的卡类型";
        }
        // This is the default for any code not matched above, so new or unexpected codes still
        // produce a message.
        return "读卡失败";
    }
}
