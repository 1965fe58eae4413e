/*
 * Exposes fixed build and release values through read-only getters, plus the device brand, which
 * is read from Build.BRAND on each access.
 */
package com.obmerel.swem.kotlin.global

import android.os.Build

object AppConfig {
    val isDebug: Boolean
        get() = false

    val packageName: String
        get() = "com.obmerel.wootap"

    val productFlavors: String
        get() = "offical"

    val versionCode: Int
        get() = 4

    val versionName: String
        get() = "1.3.0"

    val brandName: String
        get() = Build.BRAND

}
