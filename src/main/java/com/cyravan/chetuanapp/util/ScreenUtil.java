/*
 * Copies the pixel width and height from the resources' display metrics into a fresh ScreenSize.
 * getScreenSize is an instance method, so callers need a ScreenUtil object.
 */
package com.cyravan.chetuanapp.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	public ScreenSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ScreenSize size = new ScreenSize();
		size.width = dm.widthPixels;
		size.height = dm.heightPixels;
		return size;
	}

	public static class ScreenSize {
		public int width;
		public int height;
	}
}
