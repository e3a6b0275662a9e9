package com.dorratro.testsupport;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.dorratro.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the Robolectric tests: one common configuration (so all tests share one sandbox), the backend
 * stand-in started once and reset to its seed before each test, Picasso's singleton forgotten.
 * Robolectric gives every test fresh SharedPreferences, so each test starts logged out with the guide unseen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    /** The seed account (stubs/seed.json): e-mail, password, and a session that the seed already holds. */
    protected static final String EMAIL = "test@shop.example";
    protected static final String PASSWORD = "test1234";
    protected static final String USER_ID = "1";
    protected static final String TOKEN = "seedtoken1";
    protected static final String TIMESTAMP = "1700000000";

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        Backend.billingPaid.set(false);
        Picassos.forgetSingleton();
        Application app = RuntimeEnvironment.getApplication();
        // as Android does, MainActivity's CONNECTIVITY_ACTION receiver gets the sticky last one at once
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { screens.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    private final List<Activity> screens = new ArrayList<>();

    /** Takes every screen of the test off its window: timers the app leaves running (IndexFragment's) then redraw nothing later. */
    @After
    public void closeScreens() {
        for (Activity a : screens) {
            if (a.getWindow().getDecorView().isAttachedToWindow()) {
                a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
            }
        }
    }

    /** The app's API requests carry the session: none may go over plain HTTP (pictures and pages may). */
    @After
    public void apiOverTls() {
        for (String r : Backend.requests) {
            String url = r.split(" ")[1];
            assertFalse(r, url.startsWith("http:") && !url.matches(".*(/images/|/uploads/|\\.html).*"));
        }
    }

    /** Signs the seed account in as the login screen would leave it (SaveUser's preferences file). */
    protected static void signIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("user_id", USER_ID).putString("token", TOKEN).putString("timestamp", TIMESTAMP)
                .putString("user_name", "测试用户").commit();
    }
}
