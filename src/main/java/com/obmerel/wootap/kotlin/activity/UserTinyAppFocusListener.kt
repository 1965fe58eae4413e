/*
 * Records the list position of the row whose name field most recently gained focus; losing focus
 * changes nothing.
 */
package com.obmerel.wootap.kotlin.activity

import android.view.View

class UserTinyAppFocusListener(val observer:UserTinyAppObserver,val position:Int): View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasfocus: Boolean) {
        if (hasfocus){
            observer.activity.currFocusPosi=position
        }
    }
}
