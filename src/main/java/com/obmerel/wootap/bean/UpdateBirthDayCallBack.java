package com.obmerel.wootap.bean;

/**
 * Answer of users/saveUserInfo with a birthday: the age and constellation the server computed.
 */
public class UpdateBirthDayCallBack {

    private String code;
    private String msg;
    private String birthday;
    private Integer age;
    private String constellation;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }
}
