/*
 * Mixin giving implementers toast shortcuts that pass text, a resource id or any object to
 * ToastUtils.
 */
package com.obmerel.wootap.action;

import com.hjq.toast.ToastUtils;

public interface ToastAction {

    default void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    default void toast(int id) {
        ToastUtils.show(id);
    }

    default void toast(Object object) {
        ToastUtils.show(object);
    }
}
