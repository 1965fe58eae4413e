package com.obmerel.wootap.bean;

/**
 * A picked picture: its file path and mime type.
 */
public class PicInfo {

    private String path = "";
    private String type = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
