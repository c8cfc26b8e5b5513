package com.rl01.lib.ui;

import android.app.Activity;

/**
 * The app has one skin: activities keep the manifest theme, so there is nothing to set or to
 * re-apply on resume.
 */
public class SkinChange {

	/** Returns the theme applied to the activity; 0 = its manifest theme. */
	public static int activitySetTheme(Activity activity) {
		return 0;
	}

	public static void resumeTheme(Activity activity, int theme) {
	}
}
