package com.obmerel.wootap.bean;

/**
 * Answer with a numeric status and a payload. Callers may replace data with what they sent.
 */
public class HttpWithData<T> {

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

    public void setData(T data) {
        this.data = data;
    }
}
