// Stand-in for the MeChat library (outcome of MCClient.init), written from its callers in this app.
package com.mechat.mechatlibrary.callback;

public interface OnInitCallback {
    void onSuccess(String s);

    void onFailed(String s);
}
