/*
 * On dialog confirmation, asks the activity's view model to delete the app identified by the bound
 * item's appId.
 */
package com.obmerel.wootap.kotlin.activity

import com.lxj.xpopup.interfaces.OnConfirmListener
import com.obmerel.wootap.bean.UserHomeApp

internal class ConfirmDeleteListener(
    private val activity: UserHomeActivity,
    private val item: UserHomeApp
) : OnConfirmListener {

    override fun onConfirm() {
        activity.userHomeViewModel.deleteUserApp(item.appId)
    }

}
