/*
 * Binds each TargetHomeInfo.DataBean row of a draggable list, loading its picture into the logo
 * with Glide and showing its name; it adds no edit, gray or click handling of its own.
 */
package com.obmerel.wootap.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.TargetHomeInfo

class TargetHomeAppAdapter(layoutResId: Int, data: List<TargetHomeInfo.DataBean>?) : BaseItemDraggableAdapter<TargetHomeInfo.DataBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TargetHomeInfo.DataBean) {
        val iv: ImageView = helper.getView(R.id.userapp_logo)
        // DiskCacheStrategy.ALL keeps both the fetched source and the resized result on disk.
        Glide.with(mContext).load(item.picture).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv)
        helper.setText(R.id.userapp_name, item.name)
    }
}
