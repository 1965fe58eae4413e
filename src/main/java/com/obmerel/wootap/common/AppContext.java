package com.obmerel.wootap.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.hjq.language.MultiLanguages;
import com.hjq.toast.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.obmerel.wootap.helper.ActivityStackManager;
import com.obmerel.wootap.utils.MyLog;

import java.util.HashMap;

/**
 * The application. Its ViewModelStore is shared by the screens that need the same view models.
 */
public class AppContext extends Application implements ViewModelStoreOwner {

    private static final String MI_PUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String MI_PUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private static AppContext sInstance;

    /**
     * TimeButton keeps the remaining countdown here while its screen is gone.
     */
    public static HashMap<String, Long> map;

    private ViewModelStore mViewModelStore;

    public static AppContext getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The chosen language applies to the application's resources too.
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        map = new HashMap<>();
        mViewModelStore = new ViewModelStore();
        MMKV.initialize(this);
        ToastUtils.init(this);
        MultiLanguages.init(this);
        ActivityStackManager.getInstance().init(this);
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    /**
     * Closes the loading dialog of the screen on top, for callers that hold no screen.
     */
    public void hideDialog() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity instanceof MyActivity) {
            ((MyActivity) activity).hideDialog();
        }
    }

    /**
     * Registers with the push services; their receivers store and report the registration id.
     */
    public void initPushSdk() {
        MiPushClient.registerPush(this, MI_PUSH_APP_ID, MI_PUSH_APP_KEY);
        PushClient vivoPush = PushClient.getInstance(this);
        vivoPush.initialize();
        vivoPush.turnOnPush(state -> MyLog.print("vivo turnOnPush state:" + state));
    }
}
