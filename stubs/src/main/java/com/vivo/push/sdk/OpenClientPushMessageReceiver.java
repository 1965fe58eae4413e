// Stands in for vivo push's receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver): takes
// the broadcasts of action PushClient.ACTION_RECEIVE and hands on a registration id or a message.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "vivo_regid";
    public static final String EXTRA_MESSAGE = "vivo_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        } else if (intent.getSerializableExtra(EXTRA_MESSAGE) instanceof UnvarnishedMessage) {
            onTransmissionMessage(context, (UnvarnishedMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    /** Nothing to do by default; the app overrides it to read the message. */
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
