// Stand-in for the Umeng social library (platform keys), written from its callers in this app:
// keeps the keys it is given; no platform is contacted here.
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId, weixinSecret, sinaKey, sinaSecret, qqId, qqKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        sinaKey = appKey;
        sinaSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
        qqKey = appKey;
    }
}
