// Stand-in for the Umeng update library, written from its callers in this app: no update service exists here,
// so no update is ever available and nothing is shown or downloaded.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** Checks for an update and offers it: there is none. */
    public static void update(Context context) {
    }

    /** Checks for an update and downloads it quietly: there is none. */
    public static void silentUpdate(Context context) {
    }
}
