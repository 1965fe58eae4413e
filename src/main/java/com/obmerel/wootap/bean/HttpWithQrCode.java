package com.obmerel.wootap.bean;

/**
 * Answer of users/getQrCode: qrCodeUrl is the link the QR image encodes.
 */
public class HttpWithQrCode {

    private int code;
    private String msg;
    private String qrCodeUrl;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
