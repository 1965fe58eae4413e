// Stands in for XPopup's OnSelectListener (the bottom list's choice, as the app reads it).
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
