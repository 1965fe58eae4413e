/*
 * Looks up other apps by package name through the PackageManager and launches them. isApkInstalled
 * only delegates to checkApkExist, so both give the same answer.
 */
package com.obmerel.wootap.utils.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.hjq.toast.ToastUtils;

/**
 * Checks for and opens other installed apps.
 */
public final class AppManageUtils {

    private AppManageUtils() {
    }

    /**
     * True when the app with this package name is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null and empty names return false before the PackageManager is asked.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Flags 0 ask for no extra details; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        return checkApkExist(context, packageName);
    }

    /**
     * Opens the launcher screen of the app with this package name.
     */
    public static void doStartApplicationWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity; both cases show the
        // same toast.
        if (intent == null) {
            ToastUtils.show("未安装此应用，安装后支持跳转到该应用");
            return;
        }
        // NEW_TASK lets callers pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未安装此应用，安装后支持跳转到该应用");
        }
    }
}
