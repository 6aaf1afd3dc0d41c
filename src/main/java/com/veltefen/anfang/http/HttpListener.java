/*
 * Callbacks for an HTTP result: coded failure, bare failure, or typed success.
 */
package com.veltefen.anfang.http;

public interface HttpListener<T> {

    void onFailed(String errorCode);

    void onHttpFailed();

    void onSuccess(T t);
}
