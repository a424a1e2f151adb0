/*
 * Logging entry points with empty bodies: each call discards its tag and message.
 */
package com.ixvivel.voicerecoder.utils;

public class LogUtils {

    public static void d(String tag, String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void i(String TAG, String msg) {
    }
}
