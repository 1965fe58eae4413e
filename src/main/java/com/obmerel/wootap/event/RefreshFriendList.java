package com.obmerel.wootap.event;

/**
 * A friend was removed; the friends list drops the entry with this user id.
 */
public class RefreshFriendList {
    private int targetId;

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}
