package com.veltefen.anfang.inter;

/**
 * Result of the version check.
 */
public interface UpdataListener {
    void onHasVersion();

    /**
     * Also the answer when the check fails, so it does not prove the app is current.
     */
    void onNoVersion();
}
