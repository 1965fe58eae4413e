package com.obmerel.wootap.bean;

/**
 * Token issued by oauth/token; the app stores it as "Bearer " + access_token.
 */
public class UserToken {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
