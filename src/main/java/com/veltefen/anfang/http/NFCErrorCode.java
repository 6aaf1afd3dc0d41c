/*
 * Converts an integer status from an NFC card-reading component into one of the string codes that
 * HttpErrorCode.getErrorMessage turns into display text. It compares the value against a fixed
 * series of negative constants and returns the first match. Any value it does not recognise
 * returns the parameter-error code.
 */
package com.veltefen.anfang.http;

public class NFCErrorCode {
    /**
     * Uses plain int equality, so each constant maps to exactly one string. Zero, positive numbers
     * and unlisted negatives all fall through to "0101000". Example: -20003 returns "0700012", and
     * getErrorMessage("0700012") yields the delay-service timeout text. The branches are
     * independent, so their order does not matter.
     */
    public static String getErrorCode(int onError) {

        // -1 is the only listed status outside the five-digit blocks (-13xxx, -20xxx, -22xxx,
        // -33xxx, -53xxx, -54xxx, -91xxx, -93xxx). It stands for a general card-read error.
        if (onError == -1) {//读卡错误
            return "0700001";
        }

        if (onError == -13001) {//CID为空
            return "0700002";
        }

        if (onError == -13002) {//设备ID为空
            return "0700003";
        }

        if (onError == -13003) {//CID错误
            return "0700004";
        }

        if (onError == -13007) {//终端存储权限不足
            return "0700005";
        }

        if (onError == -13009) {//输入参数无效
            return "0700006";
        }

        if (onError == -13010) {//解析域名异常
            return "0700007";
        }

        if (onError == -13011) {//重复次数无效
            return "0700008";
        }

        if (onError == -13012) {//客户端数据错误
            return "0700009";
        }

        if (onError == -20001) {//网络连接异常
            return "0700010";
        }

        if (onError == -20002) {//网络异常断开
            return "0700011";
        }

        if (onError == -20003) {//连接时延服务超时
            return "0700012";
        }

        if (onError == -20004) {//连接时延服务异常
            return "0700013";
        }

        if (onError == -22003) {//数据传输错误
            return "0700014";
        }

        if (onError == -33001) {//卡端外部认证失败
            return "0700015";
        }

        if (onError == -53002) {//NFC-B连接异常
            return "0700016";
        }

        if (onError == -53006) {//intent对象为空
            return "0700017";
        }

        if (onError == -53007) {//Context对象为空
            return "0700018";
        }

        if (onError == -53008) {//Handler对象为空
            return "0700019";
        }

        if (onError == -53009) {//IP或域名为空
            return "0700020";
        }

        if (onError == -53010) {//port错误
            return "0700021";
        }

        if (onError == -53011) {//port错误
            return "0700021";
        }

        if (onError == -53012) {//NfcAdapter对象为空
            return "0700023";
        }

        if (onError == -53013) {//Activity对象为空
            return "0700024";
        }

        if (onError == -53020) {//外部输入参数为空
            return "0700025";
        }

        if (onError == -54001) {//JNI环境异常
            return "0700026";
        }

        if (onError == -54002) {//JNI加载异常
            return "0700027";
        }

        if (onError == -54003) {//资源释放异常
            return "0700028";
        }


        if (onError == -54004) {//初始化网关失败
            return "0700029";
        }

        if (onError == -54005) {//JNI对象异常
            return "0700030";
        }

        if (onError == -54006) {//JNI参数异常
            return "0700031";
        }

        if (onError == -91004) {//SAM其他异常
            return "0700032";
        }


        if (onError == -91005) {//SAM认证失败
            return "0700033";
        }

        if (onError == -91006) {//无空闲SAM
            return "0700034";
        }

        if (onError == -93002) {//错误的卡类型
            return "0700035";
        }

        if (onError == -93004) {//回调函数数据错误
            return "0700036";
        }

        if (onError == -93005) {//卡认证失败
            return "0700037";
        }

        if (onError == -93006) {//卡片异常返回
            return "0700038";
        }
        // The fallback is "0101000", which HttpErrorCode shows as a parameter error rather than
        // the system-error default. An unexpected reader status therefore still produces a
        // specific message.
        return "0101000";
    }
}
