/*
 * Handles the result of a permission request. When granted, it opens a single-select image picker
 * with the camera shown and square cropping; when denied, it only shows a toast.
 */
package com.obmerel.wootap.kotlin.activity

import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType
import com.obmerel.wootap.utils.PicCropUtils.WXImgPickerPresenter

import io.reactivex.functions.Consumer

class AvatarPermissionConsumer(val activity: EditProfileActivity) : Consumer<Boolean> {
    override fun accept(granted: Boolean?) {
        if (!granted!!){
            activity.toast("图片选择需要读写手机存储和拍照权限哦，否则无法选择相册图片或拍照哦")
        }else{
            ImagePicker.withMulti(WXImgPickerPresenter()) //指定presenter
                .mimeTypes(MimeType.ofImage())
                .setColumnCount(4) //显示列数 GridView
                .showCamera(true) //显示拍照
                .setSelectMode(
                    0 //单选
                )
                .setCropRatio(1, 1) //裁剪比例
                .crop(
                    activity,
                    AvatarPickCompleteListener(this)
                )
        }
    }
}
