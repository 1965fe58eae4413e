// Stand-in for ImagePicker's com.ypx.imagepicker.presenter.IPickerPresenter: the app's hooks into a pick.
package com.ypx.imagepicker.presenter;

import android.content.Context;

public interface IPickerPresenter {
    /** Tells the user something about the pick (e.g. that only the first images were kept). */
    void tip(Context context, String msg);
}
