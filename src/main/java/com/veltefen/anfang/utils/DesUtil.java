package com.veltefen.anfang.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signing of the gateway requests: the sign is the SHA-1 of the request's JSON.
 */
public class DesUtil {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Null fields are left out, so a sign computed before the sign field is set covers the rest.
     */
    public static String objToJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes.
     */
    public static String sha1Sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xFF maps a negative byte to 0..255, and %02x pads it to two digits, giving
                // 40 characters for the 20-byte digest.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
