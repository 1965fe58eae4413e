package com.obmerel.wootap.bean;

/**
 * One changed app entry; a list of them is sent as the userApps JSON of users/saveUserInfo.
 */
public class UpdateAfterAppInfoList {

    private int appId;
    private String content;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
