/*
 * Holds one users/common answer: counts and the share link at the top level, the user's name and
 * status in users, and an available update in data. Readers check data for null first, since its
 * absence means there is no newer version.
 */
package com.obmerel.wootap.bean;

/**
 * Answer of users/common: visit and friend counts, share link, name and card status, and the
 * newest version when it is newer than the one sent (else data is null).
 */
public class VistedNumCallBack {

    /**
     * The status is text, not a number.
     */
    private String code;
    private String msg;
    private int visited;
    private int friendCount;
    private String shareUrl;
    /**
     * No initializer, so users is null when the answer leaves it out.
     */
    private UsersBean users;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getVisited() {
        return visited;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public UsersBean getUsers() {
        return users;
    }

    public DataBean getData() {
        return data;
    }

    public static class UsersBean {
        private String username;
        private int status;

        public String getUsername() {
            return username;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class DataBean {
        private String version;
        /**
         * Boxed, so a missing flag reads as null, and unboxing it without a check throws.
         */
        private Integer isForceUpdate;
        private String updateInfo;
        private String packageUrl;

        public String getVersion() {
            return version;
        }

        public Integer getIsForceUpdate() {
            return isForceUpdate;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public String getPackageUrl() {
            return packageUrl;
        }
    }
}
