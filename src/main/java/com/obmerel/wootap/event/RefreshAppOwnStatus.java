package com.obmerel.wootap.event;

/**
 * An app link the user just saved, for the lists that show the user's apps.
 */
public class RefreshAppOwnStatus {
    private int appId;
    private String picture;
    private String name;
    private String content;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
