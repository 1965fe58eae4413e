package com.obmerel.wootap.utils.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A circle-cropped bitmap request of a local image, used as the thumbnail of avatars.
     */
    public static RequestBuilder<Bitmap> loadCircleTransform(Context context, @DrawableRes int resId) {
        return Glide.with(context).asBitmap().load(resId).apply(RequestOptions.circleCropTransform());
    }
}
