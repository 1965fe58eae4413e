// Stands in for XPopup's DrawerPopupView: the content sits full-height at the start side.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeContent(LayoutParams lp) {
        lp.height = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.START;
    }
}
