package com.obmerel.wootap.bean;

/**
 * Answer that carries only a status: 2000 is success, anything else comes with a message.
 */
public class HttpNoData {

    private int code;
    private String msg;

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
}
