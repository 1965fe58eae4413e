/*
 * Value type for an app entry: icon, name and isAdd flag, with data-class equality.
 */
package com.obmerel.wootap.kotlin

data class DefaultAppInfo (
    val appIcon : Int,
    val appName : String ,
    val isAdd : Int
)
