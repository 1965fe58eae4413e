/*
 * Handles MiPush SDK callbacks. Clicking a notification opens MainActivity when MMKV holds a
 * nonzero "userid", and LogRegActivity otherwise. A successful registration stores the id in MMKV
 * under "regid" with an "m" prefix and then calls ApiUtils.postCommonInfo. Successful command
 * results copy their arguments into the instance fields.
 */
package com.obmerel.wootap.receiver;

import android.content.Context;
import android.content.Intent;

import com.tencent.mmkv.MMKV;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.obmerel.wootap.kotlin.activity.LogRegActivity;
import com.obmerel.wootap.kotlin.activity.MainActivity;
import com.obmerel.wootap.utils.MyLog;
import com.obmerel.wootap.utils.net.ApiUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMsgReceiver extends PushMessageReceiver {
    /**
     * These fields are written only from successful results in onCommandResult and
     * onReceiveRegisterResult.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Clears this app's shown push notifications before the activity starts.
        MiPushClient.clearNotification(context);
        MMKV mmkv;
        // If no default MMKV store is returned, the login screen opens.
        if ((mmkv = MMKV.defaultMMKV()) != null) {
            // A missing "userid" decodes to the default 0 and is treated as no logged-in user.
            if (mmkv.decodeInt("userid", 0) != 0) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                // NEW_TASK is required because a receiver's Context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each of the three branches adds the same "fromPsuh" extra, and readers must use
                // that exact key.
                intent.putExtra("fromPsuh", "1");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, LogRegActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromPsuh", "1");
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LogRegActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromPsuh", "1");
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MyLog.print("小米推送 onNotificationMessageArrived");
        try {
            // Content that is not a JSON object throws JSONException, which is caught so the
            // callback returns normally.
            JSONObject object = new JSONObject(message.getContent());
        } catch (JSONException e) {
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {


        String command = message.getCommand();

        List<String> arguments = message.getCommandArguments();
        // A null or empty argument list gives null here rather than throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // Only the accept-time branch reads this second argument.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if (MiPushClient.COMMAND_REGISTER.equals(command)) {

            // A failed registration leaves mRegId unchanged.
            if (message.getResultCode() == ErrorCode.SUCCESS) {

                mRegId = cmdArg1;
            }


        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {

            // Set and unset both store their argument in mAlias.
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
            }

        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {

            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
            }


        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {

            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
            }

        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {

            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
            }

        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {

            // The first and second arguments are stored as the start and end of the accept window.
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }

        }


    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Null or missing arguments become null, the same way as in onCommandResult.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
                MyLog.print("小米的regId:" + mRegId);
                // With regId "abc" this stores "mabc". VivoPushReceiver writes the same key with a
                // "v" prefix.
                MMKV.defaultMMKV().encode("regid", "m" + mRegId);
                // Called only after a successful registration, right after the id is stored.
                ApiUtils.postCommonInfo();
            }
        }
    }
}
