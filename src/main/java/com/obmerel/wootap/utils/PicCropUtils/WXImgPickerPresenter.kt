package com.obmerel.wootap.utils.PicCropUtils

import android.content.Context
import android.widget.Toast

import com.ypx.imagepicker.presenter.IPickerPresenter

/**
 * The app's presenter for the image picker. The system picker draws the images itself, so what is
 * left for the app is telling the user about the pick, e.g. that only the allowed number was kept.
 */
class WXImgPickerPresenter : IPickerPresenter {
    override fun tip(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
