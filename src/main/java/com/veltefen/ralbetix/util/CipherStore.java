package com.veltefen.ralbetix.util;

/**
 * Keeps the device id block the server handed out (as encryptJNI returned it) for this process.
 */
public class CipherStore {
    private static volatile String value;

    public static void save(String cipher) {
        value = cipher;
    }
}
