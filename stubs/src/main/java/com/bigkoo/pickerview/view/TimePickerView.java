// Stands in for PickerView's TimePickerView, holding only what the app calls: a date picker (year,
// month, day) within the range set, starting at the date set; submit passes the chosen date.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.widget.DatePicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private DatePicker picker;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    protected void addChooser(AlertDialog.Builder builder) {
        picker = new DatePicker(options.context);
        if (options.startDate != null) picker.setMinDate(options.startDate.getTimeInMillis());
        if (options.endDate != null) picker.setMaxDate(options.endDate.getTimeInMillis());
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (options.bgColor != 0) picker.setBackgroundColor(options.bgColor);
        builder.setView(picker);
    }

    @Override
    protected void submit(AlertDialog dialog) {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(chosen.getTime(), picker);
    }
}
