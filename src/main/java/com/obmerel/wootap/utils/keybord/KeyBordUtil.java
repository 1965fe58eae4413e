package com.obmerel.wootap.utils.keybord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyBordUtil {

    private KeyBordUtil() {
    }

    /**
     * True when the soft keyboard covers part of the window (over a quarter of its height).
     */
    public static boolean isSoftShowing(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int height = decor.getHeight();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        return height > 0 && visible.bottom > 0 && height - visible.bottom > height / 4;
    }

    /**
     * Shows the soft keyboard when hidden, hides it when shown.
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
