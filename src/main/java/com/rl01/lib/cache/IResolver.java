package com.rl01.lib.cache;

import android.net.Uri;

import com.rl01.lib.BaseApplication;

/** Base of the resolvers that reach their ITable through CacheProvider. */
public abstract class IResolver {

	/** CacheProvider's authority: the manifest declares it as "<package>.rl01.cache". */
	public static String getAuthority() {
		return BaseApplication.getPackName() + ".rl01.cache";
	}

	public Uri getContentUri(String tableName) {
		return Uri.parse("content://" + getAuthority() + "/" + tableName);
	}
}
