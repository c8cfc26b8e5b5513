/*
 * Keeps the token in a private SharedPreferences file, fetched again on each call through the
 * lazily created singleton.
 */
package com.rl01.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rl01.lib.BaseApplication;

/** The login token. A null token means logged out. */
public class PreferUtils {

	private static final String PREFER_NAME = "rl01_prefer";
	private static final String KEY_TOKEN = "token";

	private static PreferUtils instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PreferUtils getInstance() {
		if (instance == null) {
			instance = new PreferUtils();
		}
		return instance;
	}

	private SharedPreferences getPrefer() {
		return BaseApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
	}

	public String getToken() {
		return getPrefer().getString(KEY_TOKEN, null);
	}

	/** A null token removes the stored one. */
	public void storeToken(String token) {
		// commit writes to disk before it returns, so the token survives the process being killed
		// right afterwards.
		getPrefer().edit().putString(KEY_TOKEN, token).commit();
	}
}
