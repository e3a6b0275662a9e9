// Stand-in for the MeChat library (its client), written from its callers in this app: no chat service exists
// here, so init reports a failure to its callback and starting a conversation tells the user chat is unavailable.
package com.mechat.mechatlibrary;

import android.content.Context;
import android.widget.Toast;

import com.mechat.mechatlibrary.callback.OnInitCallback;

public class MCClient {
    private static MCClient instance;
    private final Context context;

    private MCClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context, String appKey, OnInitCallback callback) {
        instance = new MCClient(context);
        callback.onFailed("客服服务不可用");
    }

    public static MCClient getInstance() {
        return instance;
    }

    public void startMCConversationActivity(MCOnlineConfig onlineConfig) {
        Toast.makeText(context, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
