// Stand-in for the MeChat library (the user shown to the service), written from its callers in this app:
// keeps what it is given; nothing is uploaded here.
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.Map;

public class MCUserConfig {
    private Map<String, String> userInfo, userInfoExtra;

    public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> userInfoExtra,
                            Object onUploadCallback) {
        this.userInfo = userInfo;
        this.userInfoExtra = userInfoExtra;
    }
}
