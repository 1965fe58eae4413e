package com.obmerel.wootap.event;

/**
 * A changed profile value. type: 0 avatar url, 1 name, 2 sign, 4 card activated.
 */
public class UpdateUserProfile {
    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
