/*
 * Callbacks for the two answers a dialog can give: confirm or cancel.
 */
package com.veltefen.anfang.inter;

public interface DialogListener {
    void confirm();

    void cancel();
}
