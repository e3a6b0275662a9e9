// Stand-in for the Umeng push library, written from its callers in this app: no push service exists here;
// it only keeps whether push was enabled.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Counts an app start for push statistics: nothing to count here. */
    public void onAppStart() {
    }
}
