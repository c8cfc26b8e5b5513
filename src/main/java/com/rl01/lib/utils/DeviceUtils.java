package com.rl01.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.rl01.lib.BaseApplication;

import java.util.UUID;

public class DeviceUtils {

	private static final String PREFER_NAME = "rl01_device";
	private static final String KEY_SN = "sn";

	/**
	 * A stable id of this device: ANDROID_ID, or when the system has none, a random id kept for
	 * the life of the installation.
	 */
	public static String sn() {
		BaseApplication app = BaseApplication.getInstance();
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.notNull(id)) {
			return id;
		}
		SharedPreferences prefer = app.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		id = prefer.getString(KEY_SN, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefer.edit().putString(KEY_SN, id).commit();
		}
		return id;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The app's versionCode, 0 if it cannot be read. */
	public static int getAppVersionCode() {
		try {
			BaseApplication app = BaseApplication.getInstance();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}
	}

	/** The app's versionName, "" if it cannot be read. */
	public static String getAppVersionName() {
		try {
			BaseApplication app = BaseApplication.getInstance();
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			logger.e(e);
			return "";
		}
	}
}
