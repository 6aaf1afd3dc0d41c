package com.dranefen.readcardbt;

/**
 * Byte helpers for the reader frames.
 */
public class HexUtils {

    /**
     * Two bytes, big-endian: 0x0104 gives {0x01, 0x04}.
     */
    public static byte[] encodeLength(int length) {
        // Higher bits are dropped: 0x10104 also gives {0x01, 0x04}.
        return new byte[]{(byte) (length >> 8), (byte) length};
    }

    /**
     * Two uppercase hex digits per byte; a null array gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking gives the unsigned value 0 to 255, so (byte) 0x96 prints as 96.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
