// Stands in for Umeng share's ShareAction (com.umeng.socialize.ShareAction): opens Android's share
// chooser (ACTION_SEND) with the text, the web card's link, or the image.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * The platform is only handed back to the listener; every share opens Android's chooser,
     * unlike Umeng, which sends to that platform's app.
     */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        String body = text;
        if (web != null) {
            body = join(join(web.getTitle(), web.getDescription()), web.getUrl());
            if (web.getTitle() != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
            if (web.getThumb() != null) {
                // The sheet shows the thumbnail as the preview of the shared text.
                send.setClipData(ClipData.newRawUri(null, web.getThumb().getUri()));
            }
        }
        if (body != null) {
            send.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image.getUri());
        } else {
            send.setType("text/plain");
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            // The listener's onCancel is never called, unlike Umeng, which reports a cancelled
            // share.
            activity.startActivityForResult(Intent.createChooser(send, null), UMShareAPI.REQUEST_CODE);
            UMShareAPI.get(activity).started(platform, listener);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    private static String join(String a, String b) {
        if (a == null || a.isEmpty()) {
            return b;
        }
        return b == null || b.isEmpty() ? a : a + "\n" + b;
    }
}
