// Part of the PickerView stand-in: what the builders collect for the picker they build.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String title = "", cancelText, submitText;
    /** 0 leaves the theme's colour. */
    public int titleColor, titleBgColor, cancelColor, submitColor, bgColor;
    public int titleSize = 18, option1;
    public boolean cancelable = true;
    public Calendar date, startDate, endDate;

    public PickerOptions(Context context) {
        this.context = context;
        cancelText = context.getString(android.R.string.cancel);
        submitText = context.getString(android.R.string.ok);
    }
}
