/*
 * Holds the string keys used to put and read Android intent extras, so sending and receiving
 * screens share one exact spelling.
 */
package com.obmerel.wootap.utils.intent

object IntentExra {
    const val TARGET_ID = "targetId"
    const val TARGET_NAME = "targetName"
    const val TARGET_AVATAR = "targetAvatar"
    const val TARGET_STATUS = "targetStatus"
    const val TARGET_SIGN = "targetSign"
    const val TARGET_ISPUBLIC = "targetIsPulic"
    const val IS_ENCRPTY = "IS_ENCRPTY" //是否加密传输数据

    const val TARGET_TAPS = "targetTaps"

    const val TARGET_SEX = "targetSex"

}
