// Stands in for XPopup's OnConfirmListener (what the app implements).
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
