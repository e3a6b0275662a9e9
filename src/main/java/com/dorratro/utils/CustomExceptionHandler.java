/*
 * Handles crashes on any thread once it is installed as the default handler. It flushes analytics,
 * asks the system to restart the package, and starts MainActivity in a new task on top. It then
 * hands the exception to the handler that was the default before it.
 */
package com.dorratro.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorratro.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

// 捕获AndroidRuntime异常
public class CustomExceptionHandler implements
        Thread.UncaughtExceptionHandler {

    private static final String TAG = "CustomExceptionHandler";

    private Thread.UncaughtExceptionHandler mDefaultUEH;

    private Application application;

    public CustomExceptionHandler(Application application) {
        Log.d(TAG, "------------ CustomExceptionHandler ------------");
        this.application = application;
        // Captured at construction, so the object must be created before it is set as the default;
        // otherwise it would capture itself.
        this.mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Log.e(TAG, "------------ uncaughtException ------------ " + ex.getMessage());

        //在终止应用程序前保存统计到的页面数据到本地
        MobclickAgent.onKillProcess(application);
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        am.restartPackage(application.getPackageName());

        Intent intent = new Intent(application, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from the Application
        // context, not from an Activity.
        application.startActivity(intent);
        mDefaultUEH.uncaughtException(t, ex);
    }

}
