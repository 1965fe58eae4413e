/*
 * Shared click handler that posts an OpenDrawerLayout event to the default EventBus on every
 * click.
 */
package com.obmerel.wootap.kotlin.activity

import android.view.View

import com.obmerel.wootap.event.OpenDrawerLayout

import org.greenrobot.eventbus.EventBus

object OpenDrawerClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(OpenDrawerLayout())
    }
}
