/*
 * Binds each AllApp row of a draggable list: Glide loads its picture into the logo, the name goes
 * into a label, and a cover view is shown or hidden by ownership.
 */
package com.obmerel.wootap.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.AllApp

class AddAppAdapter(layoutResId: Int, data: List<AllApp>?) : BaseItemDraggableAdapter<AllApp, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: AllApp) {
        val iv: ImageView = helper.getView(R.id.userapp_logo)
        Glide.with(mContext).load(item.picture).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
        helper.setText(R.id.userapp_name, item.name)
        val cover: View = helper.getView(R.id.userapp_cover)
        // Only isOwn equal to 1 shows the cover; both branches set visibility because a recycled
        // row keeps whatever state its last item left.
        if (item.isOwn == 1) {
            cover.visibility = View.VISIBLE
        } else {
            cover.visibility = View.GONE
        }
    }
}
