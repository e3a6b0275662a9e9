/*
 * Holds the "slide" log tag and whether verbose logging is enabled, read once at class load.
 */
package com.dorratro.Slide;

import android.util.Log;

public class SlideDebug {

    public final static String TAG = "slide";
    public final static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
}
