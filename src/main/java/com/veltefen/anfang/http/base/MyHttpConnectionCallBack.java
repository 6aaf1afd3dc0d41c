/*
 * Main-thread outcome of a connection: the reply body, or a bare error.
 */
package com.veltefen.anfang.http.base;

public interface MyHttpConnectionCallBack {
    void onSuccess(String data);

    void onError();
}
