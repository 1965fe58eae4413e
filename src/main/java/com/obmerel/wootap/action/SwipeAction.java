/*
 * Default-on flag that implementers can override to turn off swipe-back.
 */
package com.obmerel.wootap.action;

public interface SwipeAction {
    /**
     * 是否启用沉浸式滑动返回
     */
    default boolean isSwipeEnable() {
        return true;
    }
}
