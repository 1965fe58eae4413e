package com.obmerel.wootap.event;

/**
 * The display mode the user picked (1 to 4).
 */
public class UpdateUserMode {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
