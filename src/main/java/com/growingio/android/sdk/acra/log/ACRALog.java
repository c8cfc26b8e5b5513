/*
 * Logging contract with verbose, debug, info, warn and error calls, each taking a tag and message,
 * optionally a Throwable, and returning an int.
 */
package com.growingio.android.sdk.acra.log;

public interface ACRALog {
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    String getStackTraceString(Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    /**
     * Warn variant that takes only a Throwable and no message text.
     */
    int w(String tag, Throwable tr);
}
