/*
 * Runs an in-app update through the platform DownloadManager. canDownloadState tells whether that
 * service's provider package is enabled, and showDownloadSetting sends the user to its settings
 * page when it is not. downLoadApk queues the APK into the app's external Downloads folder under a
 * name built from the version. A receiver registered on the application context then waits for the
 * completion broadcast for that one download id, unregisters itself and starts the installer with
 * read permission on the file's content URI.
 */
package com.obmerel.wootap.utils.DownLoadUtils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.hjq.toast.ToastUtils;

import java.io.File;

/**
 * Downloads a new version of the app with the system download manager, then opens the installer.
 */
public final class AppInnerDownLoderNew {

    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private AppInnerDownLoderNew() {
    }

    /**
     * False when the user has switched the system download manager off.
     */
    public static boolean canDownloadState(Context context) {
        try {
            // Throws IllegalArgumentException when no package of this name exists, which the catch
            // below handles.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            // The default and enabled states count as usable; only the three disabled states
            // return false.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // No separate provider package here: the download service alone decides.
            return context.getSystemService(Context.DOWNLOAD_SERVICE) != null;
        }
    }

    /**
     * Opens the settings page where the download manager can be switched on again.
     */
    public static void showDownloadSetting(Context context) {
        ToastUtils.show("请先启用系统下载管理器");
        // Aims at the details page of the downloads provider; if no activity handles that, the
        // catch falls back to the general list of apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOADS_PACKAGE));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Downloads the apk at url into the app's download folder; when done, opens the installer.
     */
    public static void downLoadApk(Context context, String url, String version) {
        // The application context outlives the calling screen, so the receiver and the manager
        // still work after that screen closes.
        final Context app = context.getApplicationContext();
        final DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Example: version 2.1.0 gives wootap_V2.1.0.apk.
        String fileName = "wootap_V" + version + ".apk";
        File old = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (old.exists()) {
            old.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()) + " V" + version)
                .setMimeType(APK_MIME)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, fileName);
        // The id ties the completion broadcast to this request, because any download that finishes
        // sends the same action.
        final long downloadId = manager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Ignores broadcasts for other downloads; a missing extra reads as -1.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // Unregistered on the first matching broadcast, so each call's receiver acts once,
                // whether or not the download succeeded.
                app.unregisterReceiver(this);
                // Null when the download did not finish successfully, which the toast below
                // reports.
                Uri apk = manager.getUriForDownloadedFile(downloadId);
                if (apk == null) {
                    ToastUtils.show("下载失败，请稍后重试");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(apk, APK_MIME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    app.startActivity(install);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show("无法打开安装程序");
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The download manager sends it from its own process.
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        ToastUtils.show("新版本开始下载");
    }
}
