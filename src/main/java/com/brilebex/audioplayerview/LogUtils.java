/*
 * Wraps android.util.Log, appending " - @@@@" to every tag and dropping all messages while isDebug
 * is false.
 */
package com.brilebex.audioplayerview;

import android.util.Log;

public class LogUtils {

    /**
     * Static and mutable, so one assignment silences every level app-wide.
     */
    public static boolean isDebug = true;
    public static void d(String TAG, String msg) {
        if(isDebug) {
            Log.d(TAG + " - @@@@", msg);
        }
    }
    public static void e(String TAG, String msg) {
        if(isDebug) {
            Log.e(TAG + " - @@@@", msg);
        }
    }

    public static void i(String TAG, String msg) {
        if(isDebug) {
            Log.i(TAG + " - @@@@", msg);
        }
    }
}
