package com.obmerel.wootap.kotlin.net

/**
 * Log tag for every error KBaseObserver handles.
 */
const val TAG = "OkHttpError"
