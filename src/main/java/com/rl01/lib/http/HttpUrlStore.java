package com.rl01.lib.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.rl01.lib.BaseApplication;

/**
 * The endpoint map handed out at start-up, kept in SharedPreferences so screens restored after
 * the process was killed still find their URLs.
 */
public class HttpUrlStore {

	private static final String PREFER_NAME = "rl01_http_url";
	private static final String KEY_INIT_STATE = "rl01_url_init_state";

	private static SharedPreferences getPrefer() {
		return BaseApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
	}

	/** The URL stored under key, or null. */
	public static String get(String key) {
		return getPrefer().getString(key, null);
	}

	public static void store(String key, String url) {
		getPrefer().edit().putString(key, url).commit();
	}

	public static void storeUrlInitState(boolean init) {
		getPrefer().edit().putBoolean(KEY_INIT_STATE, init).commit();
	}
}
