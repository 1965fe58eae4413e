// Stands in for XPopup's bottom list popup (what asBottomList returns), built in code: a title and
// one row per entry; a tap closes it and passes the row's position and text to the OnSelectListener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    private final CharSequence title;
    private final String[] data;
    private final OnSelectListener selectListener;

    public BottomListPopupView(Context context, CharSequence title, String[] data, OnSelectListener selectListener) {
        super(context);
        this.title = title;
        this.data = data;
        this.selectListener = selectListener;
    }

    @Override
    protected View createContent() {
        Context c = getContext();
        LinearLayout box = Views.panel(c);
        if (!TextUtils.isEmpty(title)) box.addView(Views.text(c, title, 15));
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView row = Views.text(c, data[i], 17);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (selectListener != null) selectListener.onSelect(position, data[position]);
                }
            });
            box.addView(row);
        }
        return box;
    }
}
