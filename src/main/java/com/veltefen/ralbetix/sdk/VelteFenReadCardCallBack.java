package com.veltefen.ralbetix.sdk;

/**
 * Card exchange supplied by the caller when the card sits in an outside reader (Bluetooth etc.):
 * each method sends one APDU to the card and returns its reply, status word included.
 */
public interface VelteFenReadCardCallBack {
    byte[] transceiveTypeA(byte[] apdu);

    byte[] transceiveTypeB(byte[] apdu);
}
