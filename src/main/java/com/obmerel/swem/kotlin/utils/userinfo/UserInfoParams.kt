/*
 * Gathers string keys as compile-time constants in a companion object, each constant holding
 * exactly its own name, so other code can use them without an instance.
 */
package com.obmerel.swem.kotlin.utils.userinfo

/**
 * Has no instance state; keys are read as UserInfoParams.userid and the like, and a mistyped name
 * fails to compile rather than producing a wrong key.
 */
class UserInfoParams {


    companion object {

        const val userphone = "userphone"
        const val userid = "userid"
        const val signtoken = "signtoken"
        const val ispublic = "ispublic"//公开还是私密
        const val username = "username"
        const val usersex = "usersex"
        const val userage = "userage"
        const val userbirthday = "userbirthday"
        const val constellation = "constellation"
        const val usersign = "usersign"
        const val usermode = "usermode"//模式
        const val duration = "duration"
        const val isshow_guide = "isshow_guide"//新手引导
        const val nfcurl = "nfcurl"//nfc跳转url
        const val shareurl = "shareurl"//分享url
        const val new_version = "new_version"//最新版本
        const val useravater = "useravater"
        const val useravatartype = "useravatartype"
        const val status = "status"
        const val deviceid = "deviceid"
        const val regid = "regid"
        const val useravatarpath = "useravatarpath"
        const val showappsecret = "showappsecret"
    }
}
