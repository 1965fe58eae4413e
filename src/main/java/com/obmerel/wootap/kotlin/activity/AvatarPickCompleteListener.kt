/*
 * Applies a finished avatar pick to EditProfileActivity. It stores the chosen path and MIME type,
 * marks the profile as changed, loads the image into the avatar view cropped to a circle, and
 * recolours the title bar action. Only the first item is read, which matches the single-select
 * picker opened by AvatarPermissionConsumer.
 */
package com.obmerel.wootap.kotlin.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.obmerel.wootap.R
import com.obmerel.wootap.utils.image.ImageUtils

//头像挑选完成监听
class AvatarPickCompleteListener(private val consumer: AvatarPermissionConsumer) :
    OnImagePickCompleteListener {
    override fun onImagePickComplete(imglist: ArrayList<ImageItem>) {
        // An empty list leaves every activity field and view as it was.
        if (imglist.size>0){
             //gif用原图路径，其他用裁剪后的图片
            if (imglist[0].mimeType == "image/gif"){
                consumer.activity.avatarPath = imglist[0].path
            }else{
                consumer.activity.avatarPath = imglist[0].cropUrl
            }

            consumer.activity.avatarType = imglist[0].mimeType

            // UserTinyAppTextWatcher also reads avatarPath: a non-empty path keeps this flag at 1
            // even after every other edit is undone.
            consumer.activity.isAnyInfoChanged=1
            Glide.with(consumer.activity)
                .asBitmap()
                .load(consumer.activity.avatarPath)
                .apply(RequestOptions.circleCropTransform())
                //设置头像的起始图
                .thumbnail(
                    ImageUtils.loadCircleTransform(
                        consumer.activity,
                        R.mipmap.pic_head_100_nor
                    )
                )
                .skipMemoryCache(false) //不跳过内存缓存
                .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有版本的图片
                .into(consumer.activity.findViewById<View>(R.id.editprofile_avatar) as ImageView)


            // The title colour is left unchanged while the title shows the editprofile_over
            // string.
            if (consumer.activity.findViewById<TextView>(R.id.titlebar_manage_title).text.toString()!=
                consumer.activity.resources.getString(R.string.editprofile_over)){
                consumer.activity.findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
            }
        }
    }
}
