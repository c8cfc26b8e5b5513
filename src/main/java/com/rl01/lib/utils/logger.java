/*
 * Turns any message into log text plus an optional Throwable. e and i log under the tag rl01;
 * xiyuan logs at error level under its own tag.
 */
package com.rl01.lib.utils;

import android.util.Log;

import java.util.Arrays;

/** Log helper: a Throwable is logged with its stack trace, an array with its elements. */
public class logger {

	private static final String TAG = "rl01";

	public static void e(Object msg) {
		Log.e(TAG, text(msg), throwable(msg));
	}

	public static void i(Object msg) {
		Log.i(TAG, text(msg), throwable(msg));
	}

	public static void xiyuan(Object msg) {
		Log.e("xiyuan", text(msg), throwable(msg));
	}

	private static String text(Object msg) {
		if (msg instanceof Throwable) {
			// A Throwable with no message logs as "null", with its stack trace still attached.
			return String.valueOf(((Throwable) msg).getMessage());
		}
		if (msg instanceof Object[]) {
			// Only object arrays match here; an int[] falls through to String.valueOf.
			return Arrays.toString((Object[]) msg);
		}
		return String.valueOf(msg);
	}

	private static Throwable throwable(Object msg) {
		return msg instanceof Throwable ? (Throwable) msg : null;
	}
}
