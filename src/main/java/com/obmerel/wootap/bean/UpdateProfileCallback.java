/*
 * Carries the result of one profile save to the screens that show the profile. Each field holds a
 * changed value, and a field still at its default tells the reader to leave that value as it is.
 */
package com.obmerel.wootap.bean;

/**
 * What a profile save changed, as the screens read it. "" and -1 mean "not changed".
 */
public class UpdateProfileCallback {

    private String nickname = "";
    /**
     * -1 is the mark for "not changed", so a reader checks for it before applying sex.
     */
    private int sex = -1;
    private String birthday = "";
    private String constellation = "";
    /**
     * No default, so age is null until a save sets it, and a reader must check for null before
     * unboxing.
     */
    private Integer age;
    private String sign = "";
    private String appInfo = "";
    /**
     * Like sex, this stays -1 until a save sets the public flag.
     */
    private int isPublic = -1;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }
}
