// Stands in for Umeng share's platform enum (com.umeng.socialize.bean.SHARE_MEDIA): the values the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SMS, MORE
}
