/*
 * Holds the logged-in user's profile as parsed from the login answer, read only through getters.
 */
package com.obmerel.wootap.bean;

/**
 * The logged-in user as login/checkSmsCode returns it; LogRegActivity stores each field.
 */
public class UserHomeInfo {

    /**
     * Every number field here is a primitive, so one the answer leaves out reads as 0. Every text
     * field reads as "" when the answer leaves it out.
     */
    private int userId;
    private String avatar = "";
    private String username = "";
    private int gender;
    private String content = "";
    private int age;
    private String birthday = "";
    private int type;
    private int isPublic;
    private String constellationStr = "";
    private int status;

    public int getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public String getContent() {
        return content;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getType() {
        return type;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public String getConstellationStr() {
        return constellationStr;
    }

    public int getStatus() {
        return status;
    }
}
