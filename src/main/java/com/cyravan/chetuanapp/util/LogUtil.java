/*
 * Error-level logging helpers that all use the tag "applog".
 */
package com.cyravan.chetuanapp.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "applog";
    private static final String DEBUG = "debug";

    public static void println(String msg) {
        if("release".equals(DEBUG)) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Logs whatever build flags are set.
     */
    public static void printlnForce(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs the exception's message together with its stack trace.
     */
    public static void println(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
