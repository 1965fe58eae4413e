/*
 * Holds one answer of users/getUserAppsByFriendUserId as the screens read it: a status in code
 * with msg, the owner's profile in friendInfo, their friend count, and their apps in data. Fields
 * have only getters, so each value is set while the answer is parsed. The string defaults below
 * are what a reader gets when the answer leaves a field out.
 */
package com.obmerel.wootap.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Someone's page from users/getUserAppsByFriendUserId: their profile, friend count and apps.
 */
public class TargetHomeInfo {

    /**
     * The status is a string here, so it is compared as text, not as a number.
     */
    private String code;
    private String msg;
    private int friendCount;
    private FriendInfoBean friendInfo;
    /**
     * Starts as an empty list, not null.
     */
    private List<DataBean> data = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public FriendInfoBean getFriendInfo() {
        return friendInfo;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class FriendInfoBean {
        private String avatar = "";
        private String username = "";
        /**
         * A primitive, so an absent gender reads as 0. The boxed fields below read as null instead
         * and must be checked before unboxing.
         */
        private int gender;
        private Integer age;
        private String birthday = "";
        private String content = "";
        private String constellationStr = "";
        private Integer status;
        private Integer type;
        private Integer visited;

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public int getGender() {
            return gender;
        }

        public Integer getAge() {
            return age;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getContent() {
            return content;
        }

        public String getConstellationStr() {
            return constellationStr;
        }

        public Integer getStatus() {
            return status;
        }

        public Integer getType() {
            return type;
        }

        public Integer getVisited() {
            return visited;
        }
    }

    /**
     * One app on the page, with only its display name, picture and link content.
     */
    public static class DataBean {
        private String name = "";
        private String picture = "";
        private String content = "";

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getContent() {
            return content;
        }
    }
}
