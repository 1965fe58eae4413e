/*
 * Binds one friend per row of a draggable list: the avatar loads as a circle-cropped bitmap, the
 * username fills friend_name, and the gender value picks an icon or hides it.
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

/**
 * The data list may be null here and is passed on to the base adapter unchanged.
 */
class WooTapFriendAdapter(layoutResId: Int, data: MutableList<ListBean>?) : BaseItemDraggableAdapter<ListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ListBean) {
            val friend_avatar = helper.getView<ImageView>(R.id.friend_avatar)
            // The circular placeholder shows as a thumbnail until the avatar arrives, and
            // DiskCacheStrategy.ALL keeps both the source and the cropped image on disk.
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
            // Gender 1 shows the boy icon and 2 the girl icon; any other value hides the icon with
            // GONE, so it takes no space. Every branch sets visibility, so a recycled row never
            // keeps the last row's icon.
            if (item.gender == 1) {
            friend_sex.setImageResource(R.mipmap.icon_gender_boy_20)
                friend_sex.visibility = View.VISIBLE
            } else if (item.gender == 2) {
            friend_sex.setImageResource(R.mipmap.icon_gender_girl_20)
                friend_sex.visibility = View.VISIBLE
            } else {
            friend_sex.visibility = View.GONE
        }
    }
}
