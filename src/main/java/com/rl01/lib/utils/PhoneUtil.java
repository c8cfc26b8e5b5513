/*
 * Reads the screen size and the manufacturer from the system.
 */
package com.rl01.lib.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class PhoneUtil {

	/** The screen size in pixels as "width*height". */
	public static String getPhoneDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A display 1080 pixels wide and 1920 high gives "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String manufacturer() {
		return Build.MANUFACTURER;
	}
}
