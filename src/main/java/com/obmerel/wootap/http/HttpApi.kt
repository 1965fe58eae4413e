/*
 * Keeps the app's endpoint strings as compile-time constants in one singleton object: relative API
 * paths for login, token, friend, app, profile and feedback calls; base URLs for test and
 * production servers; and full URLs of web pages and a shop. Nothing here builds or sends a
 * request. Since const vals are inlined where they are used, a changed value only takes effect in
 * code that is recompiled.
 */
package com.obmerel.wootap.http

/**
 * The relative paths have no leading slash and the base URLs end with one, so a base followed by a
 * path gives a single separator. POST_UPDATENAME and POST_UPDATEAPPINFO hold the same path, and
 * POST_ADDAPP is an absolute URL, unlike the other paths.
 */
object  HttpApi{



    /**
     * 根据手机号获取验证码
     */
    const val LOGIN_SENDCODE :String = "login/sendSms"


    /**
     * 根据验证码和手机号登录
     */
    const val LOGIN_BYCODE :String = "login/checkSmsCode"

    /**
     * 退出登录
     */
    const val POST_EXITLOGIN : String =  "system/logout"

    /**
     * 获取用户token
     */
    const val USER_USERTOKEN :String = "oauth/token"


    /**
     * 获取所有的appinfo信息
     */
    const val USER_ALLAPPINFO : String = "users/getApps"

    /**
     * 获取个人已添加的应用信息
     */

    const val USER_HOMEINFO : String = "users/getUserApps"

    /**
     * 获取已添加的好友列表
     */
    const val WOOTAP_FRIENDS : String = "users/getUserFriendList"


    /**
     * 保存添加的好友
     */

    const val SAVE_FRIEND : String = "users/saveUserFriends"

    /**
     * 删除好友
     */

    const val DELETE_FRIENDBYID : String = "users/removeFriend"


    /**
     * 用户上传头像
     */
    const val POST_UPLOADAVATAR :String = "users/saveUserAvatar"

    /**
     * 更新用户名
     */
    const val POST_UPDATENAME : String = "users/saveUserInfo"


    /**
     * 根据好友id获取其应用信息
     */
    const val TARGET_ALLAPPINFO : String = "users/getUserAppsByFriendUserId"

    /**
     * 更新个人主页应用的位置
     */
    const val UPDATE_APPPOSION : String = "users/changeUserAppsOrderNum"

    /**
     * 删除应用
     */

    const val DELETE_APPBYID : String = "users/removeUserApps"

    /**
     * 获取分享的二维码信息
     */

    const val GET_QRCODE : String = "users/getQrCode"

    /**
     * 保存新的应用appInfo
     */
    const val POST_ADDUSERAPP : String ="users/saveUserApps"


    /**
     * 保存用户信息
     */
    const val POST_UPDATEAPPINFO : String = "users/saveUserInfo"

    /**
     * 获取来显数和好友数
     */
    const val GET_VISTEDNUM : String ="users/common"


    /**
     * 反馈
     */
    const val POST_FEEDBACK : String ="users/saveUserFeedback"

    /**
     * 点击添加appinfo
     */
    const val POST_ADDAPP :String ="https://www.baidu.com"



    /*
    * 测试服
    * */
    const val API_TEST = "http://testapp.example/"


//    正式服
        const val API_PRODUCE = "https://prodapp.example/"

//    测试域名
        const val API_WAP_TEST = "https://waptest.example/"
    /**
     * Each web base has a test twin; the pairs differ in host, and API_TEST alone uses plain http.
     */
    const val API_WAP_PRODUCE = "https://wap.example/"



    /**
     * 隐私策略
     */

    const val WAP_PRICATEPOCILY = "https://cdn.example/web/PrivacyAgreement.html"

    /**
     * The shop as a web page, reachable from any browser.
     */
    const val  WAP_SHOPMALL = "https://shop000000000.taobao.com/?spm=a230r.7195193.1997079397.2.96ed4308ynnqql"
    const val WAP_SHOPMALL_MOBILE = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=000000000&spm=a230r.7195193.1997079397.2.96ed4308ynnqql"


    const val WAP_USERDEAL = "https://cdn.example/web/UserAgreement.html"
    /**
     * Holds the same URL as WAP_PRICATEPOCILY, so both open one page.
     */
    const val WAP_SHAREAC = "https://cdn.example/web/PrivacyAgreement.html"

    /**
     * 激活课程
     */
    const val WAP_ACTIVELESSON = "https://site.example/site/activate-course"


    /**
     * 使用说明
     */
    const val WAP_VALIDDEVICE = "https://site.example/site/adapter-equipment"


}
