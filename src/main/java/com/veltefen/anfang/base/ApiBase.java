/*
 * Generic response envelope holding a code, a message and a typed payload; subclasses fix the
 * payload type.
 */
package com.veltefen.anfang.base;

import java.io.Serializable;

public class ApiBase<T> implements Serializable {
    private String respCode;
    private String respMsg;
    private T data;

    public String getCode() {
        return respCode;
    }

    public String getMsg() {
        return respMsg;
    }

    public T getData() {
        return data;
    }
}
