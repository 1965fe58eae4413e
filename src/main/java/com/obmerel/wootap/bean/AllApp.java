package com.obmerel.wootap.bean;

/**
 * One kind of app from users/getApps, with the user's own content when isOwn is 1.
 * isChanged and editContent are kept on the device while the profile screen edits the entry.
 */
public class AllApp {

    private int appId;
    private String name = "";
    private String picture = "";
    private String hint = "";
    private String remark = "";
    private String content = "";
    private int isOwn;
    private transient int isChanged;
    private transient String editContent = "";

    public int getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getHint() {
        return hint;
    }

    public String getRemark() {
        return remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsOwn() {
        return isOwn;
    }

    public void setIsOwn(int isOwn) {
        this.isOwn = isOwn;
    }

    public int getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(int isChanged) {
        this.isChanged = isChanged;
    }

    public String getEditContent() {
        return editContent;
    }

    public void setEditContent(String editContent) {
        this.editContent = editContent;
    }
}
