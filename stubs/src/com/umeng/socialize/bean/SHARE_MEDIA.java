// Stand-in for Umeng social 4.x's SHARE_MEDIA: the platforms this app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, YIXIN, SMS
}
