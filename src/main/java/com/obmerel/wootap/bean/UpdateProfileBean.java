package com.obmerel.wootap.bean;

/**
 * Answer of a whole-profile users/saveUserInfo. age and constellation come from the stored
 * birthday; data is filled in on the device with what was sent.
 */
public class UpdateProfileBean<T> {

    private String code;
    private String msg;
    private Integer age;
    private String constellation;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
