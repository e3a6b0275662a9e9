package com.dorratro.testsupport;

import android.content.Context;

import com.dorratro.backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
    }

    /** Signs the seed account in as the login screen would leave it (SaveUser's preferences file). */
    protected static void signIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("user_id", USER_ID).putString("token", TOKEN).putString("timestamp", TIMESTAMP)
                .putString("user_name", "测试用户").commit();
    }
}
