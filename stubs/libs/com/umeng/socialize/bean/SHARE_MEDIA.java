// Stand-in for the Umeng social library (its platforms), written from its callers in this app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
