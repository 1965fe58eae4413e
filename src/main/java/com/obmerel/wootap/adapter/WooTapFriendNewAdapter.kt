/*
 * Binds each friend row of a draggable list the same way as the nullable-list friend adapter, but
 * the constructor takes a non-null list and convert also writes to the friend_time and friend_num
 * views. The avatar loads as a circle-cropped bitmap over a circular placeholder thumbnail, and
 * the gender value chooses the icon.
 */
package com.obmerel.wootap.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.WooTapFriend.ListBean
import com.obmerel.wootap.utils.image.ImageUtils

class WooTapFriendNewAdapter(layoutResId: Int, data: MutableList<ListBean>) : BaseItemDraggableAdapter<ListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ListBean) {
            val friend_avatar = helper.getView<ImageView>(R.id.friend_avatar)
            // The request is tied to mContext, and both the source and the cropped image are
            // cached on disk.
            Glide.with(mContext)
                    .asBitmap()
                    .load(item.avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .thumbnail(ImageUtils.loadCircleTransform(mContext,R.mipmap.pic_head_100_nor))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(friend_avatar)

            helper.setText(R.id.friend_name, item.username)
        val friend_sex = helper.getView<ImageView>(R.id.friend_sex)
        // Gender 1 gives the boy icon and 2 the girl icon; any other value, such as 0, hides the
        // view with GONE. Each branch sets visibility, so a recycled row shows the right state.
        if (item.gender == 1) {
            friend_sex.setImageResource(R.mipmap.icon_gender_boy_20)
            friend_sex.visibility = View.VISIBLE
        } else if (item.gender == 2) {
            friend_sex.setImageResource(R.mipmap.icon_gender_girl_20)
            friend_sex.visibility = View.VISIBLE
        } else {
            friend_sex.visibility = View.GONE
        }
        helper.setText(R.id.friend_time, item.username)
        helper.setText(R.id.friend_num, item.username)
    }
}
