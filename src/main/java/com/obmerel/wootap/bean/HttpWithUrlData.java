package com.obmerel.wootap.bean;

/**
 * Answer of login/checkSmsCode. The code is a string here: "2000" known user, "2002" profile
 * never saved, "2001" wrong code. nfcUrl is the link written to the user's NFC card.
 */
public class HttpWithUrlData<T> {

    private String code;
    private String msg;
    private T data;
    private String nfcUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public String getNfcUrl() {
        return nfcUrl;
    }
}
