// Stands in for MiPush's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver): takes the
// broadcasts of action MiPushClient.ACTION_RECEIVE_MESSAGE and calls the matching method.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** Extra holding a MiPushCommandMessage or a MiPushMessage. */
    public static final String EXTRA_MESSAGE = "mipush_message";
    /** For a MiPushMessage: EVENT_CLICKED, EVENT_ARRIVED, or none for a pass-through message. */
    public static final String EXTRA_EVENT = "mipush_event";
    public static final String EVENT_CLICKED = "clicked";
    public static final String EVENT_ARRIVED = "arrived";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (message instanceof MiPushMessage) {
            MiPushMessage push = (MiPushMessage) message;
            String event = intent.getStringExtra(EXTRA_EVENT);
            if (EVENT_CLICKED.equals(event)) {
                onNotificationMessageClicked(context, push);
            } else if (EVENT_ARRIVED.equals(event)) {
                onNotificationMessageArrived(context, push);
            } else {
                onReceivePassThroughMessage(context, push);
            }
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
