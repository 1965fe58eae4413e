// Stands in for PickerView's OptionsPickerView, holding only what the app calls: one list of
// options shown as a single-choice list; submit passes the chosen index as options1.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems == null ? new ArrayList<T>() : optionsItems;
    }

    @Override
    protected void addChooser(AlertDialog.Builder builder) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        int checked = options.option1 >= 0 && options.option1 < labels.length ? options.option1 : -1;
        builder.setSingleChoiceItems(labels, checked, null);
    }

    @Override
    protected void submit(AlertDialog dialog) {
        int chosen = dialog.getListView().getCheckedItemPosition();
        if (chosen >= 0 && options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(chosen, 0, 0, dialog.getListView());
        }
    }
}
