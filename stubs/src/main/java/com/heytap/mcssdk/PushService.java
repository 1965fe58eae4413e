// Stands in for heytap push's service (com.heytap.mcssdk.PushService), a device push service: a
// started Service that hands the message in its intent to the matching processMessage.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

import java.io.Serializable;

public class PushService extends Service {
    public static final String ACTION_RECEIVE = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    /** Extra holding a CommandMessage, AppMessage or SptDataMessage. */
    public static final String EXTRA_MESSAGE = "mcs_message";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Serializable message = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof CommandMessage) {
            processMessage(this, (CommandMessage) message);
        } else if (message instanceof AppMessage) {
            processMessage(this, (AppMessage) message);
        } else if (message instanceof SptDataMessage) {
            processMessage(this, (SptDataMessage) message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The three processMessage methods do nothing by default; the app overrides them. */
    public void processMessage(Context context, CommandMessage message) {
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }
}
