// Stands in for Umeng share's image (com.umeng.socialize.media.UMImage): an image file or drawable
// resource, handed to the share sheet as a content Uri.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class UMImage {
    private final Uri uri;

    /** Through the app's FileProvider ("<package>.fileprovider") when its paths cover the file. */
    public UMImage(Context context, File file) {
        Uri shared;
        try {
            shared = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            shared = Uri.fromFile(file);
        }
        uri = shared;
    }

    public UMImage(Context context, int resId) {
        uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
    }

    public Uri getUri() {
        return uri;
    }
}
