// Stands in for Umeng share's UMShareAPI (com.umeng.socialize.UMShareAPI): hands the share sheet's
// return (forwarded by the activity's onActivityResult) to the listener of the share that opened it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_CODE = 0x5348;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    void started(SHARE_MEDIA platform, UMShareListener listener) {
        this.platform = platform;
        this.listener = listener;
    }

    /** The sheet cannot tell whether the chosen app sent it, so its return counts as the result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && listener != null) {
            UMShareListener l = listener;
            listener = null;
            l.onResult(platform);
        }
    }
}
