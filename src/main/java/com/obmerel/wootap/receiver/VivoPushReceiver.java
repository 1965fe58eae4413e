/*
 * Handles vivo push SDK callbacks. A new registration id is logged, stored in MMKV under "regid"
 * with a "v" prefix, and followed by a call to ApiUtils.postCommonInfo. Pass-through messages go
 * only to the base class.
 */
package com.obmerel.wootap.receiver;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.obmerel.wootap.utils.MyLog;
import com.obmerel.wootap.utils.net.ApiUtils;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public VivoPushReceiver() {
        super();

    }

    @Override
    public void onReceiveRegId(Context context, String s) {

        MyLog.print("vivo的regId:" + s);
        // Shares the "regid" key with MiPushMsgReceiver, so the value from whichever registration
        // arrives last is kept.
        MMKV.defaultMMKV().encode("regid", "v" + s);
        ApiUtils.postCommonInfo();

    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);

    }
}
