/*
 * The start: does the host's part for the app (no device here). Starts the backend stand-in, launches the
 * manifest's launcher activity in Robolectric and follows the activities it starts (the guide's enter button,
 * then whatever each screen starts), or opens the activity named on the command line; prints the screen it
 * reached (views and texts) and writes a screenshot. Named so that Surefire does not run it as a test.
 *   mvn -q test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test -Dexec.args="-cp %classpath \
 *     -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
 *     -Djavax.net.ssl.trustStore=target/tls/test-tls.p12 -Djavax.net.ssl.trustStorePassword=changeit \
 *     -Djavax.net.ssl.trustStoreType=PKCS12 com.dorratro.tools.LaunchApp [ACTIVITY_CLASS]"
 */
package com.dorratro.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratro.backend.Backend;
import com.dorratro.testsupport.Loopers;
import com.dorratro.testsupport.Screenshots;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    public static void main(String[] args) {
        System.setProperty("launch.activity", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);   // the SDKs leave non-daemon threads behind
    }

    @Test
    public void launch() throws Exception {
        Backend.start();
        String name = System.getProperty("launch.activity", "");
        Activity activity;
        if (!name.isEmpty()) {
            activity = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        } else {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            activity = open(launcher);
            int enter = activity.getResources().getIdentifier("guide_enter_button", "id", activity.getPackageName());
            View button = enter == 0 ? null : activity.findViewById(enter);
            if (button != null && !activity.isFinishing()) button.performClick();   // the user's tap on the guide
            for (int hop = 0; hop < 10; hop++) {                                     // follow what each screen starts
                Intent next = null;
                for (int t = 0; t < 100 && next == null; t++) {
                    next = shadowOf(activity).getNextStartedActivity();
                    if (next == null) Loopers.idleMainFor(50);
                }
                if (next == null) break;
                System.out.println("Started " + next.getComponent().getClassName());
                activity = open(next);
            }
        }
        Loopers.idleMainFor(2000);                                                   // network answers, images
        View decor = activity.getWindow().getDecorView();
        System.out.println("Reached " + activity.getClass().getName() + ", window " + decor.getWidth() + "x" + decor.getHeight() + ":");
        dump(decor, "  ");
        File png = Screenshots.savePng(Screenshots.draw(decor), "launch-" + activity.getClass().getSimpleName());
        System.out.println("Screenshot: " + png);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Loopers.idleMainFor(500);
        return activity;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = " #0x" + Integer.toHexString(v.getId());
            }
        }
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.INVISIBLE ? " (invisible)" : "")
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
