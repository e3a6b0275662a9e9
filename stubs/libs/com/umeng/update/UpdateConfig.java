// Stand-in for the Umeng update library (its settings), written from its callers in this app; keeps what it is given.
package com.umeng.update;

public class UpdateConfig {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
