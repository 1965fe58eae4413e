/*
 * Sends the app's debug messages to logcat under one tag; a null message is logged as the text
 * null.
 */
package com.obmerel.wootap.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public final class MyLog {
    private static final String TAG = "wootap";

    private MyLog() {
    }

    public static void print(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
