// Part of the XPopup stand-in: the code-built pieces of its built-in popups.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Views {
    private Views() {
    }

    static LinearLayout panel(Context c) {
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(c, 16);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(c, 10));
        box.setBackground(bg);
        return box;
    }

    static TextView text(Context c, CharSequence s, int sp) {
        TextView tv = new TextView(c);
        tv.setText(s);
        tv.setTextColor(0xFF1B1B1B);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        int pad = dp(c, 10);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static int dp(Context c, int dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density);
    }
}
