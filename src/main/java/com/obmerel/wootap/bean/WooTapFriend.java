/*
 * Holds one parsed page of the friend list, read only through getters.
 */
package com.obmerel.wootap.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of users/getUserFriendList: total over all pages and whether another page follows.
 */
public class WooTapFriend {

    private int total;
    private boolean hasNextPage;
    /**
     * Starts as an empty list, so a page whose answer leaves list out still gives an empty list
     * rather than null.
     */
    private List<ListBean> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int userId;
        private String username = "";
        private String avatar = "";
        /**
         * gender is a primitive, so a missing value reads as 0, while the text fields read as "".
         */
        private int gender;

        public int getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }
    }
}
