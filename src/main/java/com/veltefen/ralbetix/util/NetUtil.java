package com.veltefen.ralbetix.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtil {

    // 域名解析为 IP
    public static String encode(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }
}
