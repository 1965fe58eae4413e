package com.obmerel.wootap.bean;

/**
 * One of the user's apps on the home page. A fresh instance (empty picture) is the add slot.
 * isEdit and isGray are display state kept on the device.
 */
public class UserHomeApp {

    private int appId;
    private String name = "";
    private String picture = "";
    private String content = "";
    private transient int isEdit;
    private transient int isGray;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public int getIsGray() {
        return isGray;
    }

    public void setIsGray(int isGray) {
        this.isGray = isGray;
    }
}
