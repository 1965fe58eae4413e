// Part of the PickerView stand-in: show() opens a dialog with the title, the chooser the subclass
// builds, cancel and submit; submit hands the choice to the subclass.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Each show() builds a new AlertDialog, unlike PickerView, which lays its wheels out in a panel at
 * the bottom of the screen unless it is set up as a dialog.
 */
public abstract class BasePickerView {
    protected final PickerOptions options;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
    }

    protected abstract void addChooser(AlertDialog.Builder builder);

    protected abstract void submit(AlertDialog dialog);

    public void show() {
        TextView title = new TextView(options.context);
        title.setText(options.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        int pad = (int) (16 * options.context.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        if (options.titleColor != 0) title.setTextColor(options.titleColor);
        if (options.titleBgColor != 0) title.setBackgroundColor(options.titleBgColor);
        AlertDialog.Builder builder = new AlertDialog.Builder(options.context).setCustomTitle(title)
                .setNegativeButton(options.cancelText, null)
                .setPositiveButton(options.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit((AlertDialog) dialog);
                    }
                });
        addChooser(builder);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(options.cancelable);
        dialog.show();
        if (options.cancelColor != 0) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(options.cancelColor);
        if (options.submitColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(options.submitColor);
    }
}
