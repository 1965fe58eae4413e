// Stands in for XPopup's PopupAnimator type (what getPopupAnimator returns): fades the content in.
package com.lxj.xpopup.animator;

import android.view.View;

public class PopupAnimator {
    public void animateShow(View content) {
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(200).start();
    }
}
