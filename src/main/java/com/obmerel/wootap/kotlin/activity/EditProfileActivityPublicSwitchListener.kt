/*
 * Supplies one shared checked-change listener whose callback takes no action.
 */
package com.obmerel.wootap.kotlin.activity

import android.widget.CompoundButton

object EditProfileActivityPublicSwitchListener: CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {

    }
}
