/*
 * Shows the text as a short toast using the caller's context.
 */
package com.rl01.lib.widget;

import android.content.Context;
import android.widget.Toast;

public class RLToast {

	public static void showRLToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
