package com.rl01.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rl01.lib.utils.logger;

public class HttpConfig {

	/** Returned by getNetworkInfo when there is no connection (callers compare with "0"). */
	public static final String NO_NETWORK = "0";

	private static boolean IS_CONNECTED = false;

	/** The connectivity seen by the last getNetworkInfo call. */
	public static boolean getIS_CONNECTED() {
		return IS_CONNECTED;
	}

	/**
	 * Refreshes the connected flag and returns the active network's type name, or NO_NETWORK.
	 */
	public static String getNetworkInfo(Context context) {
		String type = NO_NETWORK;
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				type = info.getTypeName();
				connected = true;
			}
		} catch (Exception e) {
			logger.e(e);
		}
		IS_CONNECTED = connected;
		return type;
	}
}
