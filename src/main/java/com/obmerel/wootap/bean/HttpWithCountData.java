package com.obmerel.wootap.bean;

/**
 * Answer whose payload is one page of a counted list (see WooTapFriend).
 */
public class HttpWithCountData<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
