package com.rl01.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.rl01.lib.BaseApplication;

import org.apache.http.HttpResponse;

public class UIUtils {

	/** Shows a short toast on the UI thread, from any thread. */
	public static void showToast(final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void showToast(int resId) {
		showToast(BaseApplication.getInstance().getString(resId));
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Focuses the view and opens the keyboard for it. Delayed, so it also works from onCreate
	 * before the view is attached.
	 */
	public static void showInput(final View view) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	public static void dismissInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			dismissInput(focus);
		}
	}

	public static void dismissInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Logs how the request to url ended (runs on the request's thread). */
	public static void logResponse(HttpResponse response, String url) {
		logger.i(url + " -> " + response.getStatusLine());
	}
}
