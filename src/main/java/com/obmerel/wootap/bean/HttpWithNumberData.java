package com.obmerel.wootap.bean;

/**
 * Answer of login/sendSms: data is the bizId that the login request sends back.
 */
public class HttpWithNumberData {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }
}
