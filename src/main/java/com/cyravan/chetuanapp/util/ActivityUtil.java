/*
 * Passes a single Serializable under one fixed extra key and reads it back with a type check, so
 * sender and receiver only need to agree on the class.
 */
package com.cyravan.chetuanapp.util;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * 以同一个 extra 传递页面参数
 */
public class ActivityUtil {

	private static final String EXTRA_PARAS = "paras";

	public static void startNewActivity(Activity activity, Class<?> cls, Serializable paras) {
		activity.startActivity(newIntent(activity, cls, paras));
	}

	public static void startNewActivityForResult(Activity activity, Class<?> cls, int requestCode, Serializable paras) {
		activity.startActivityForResult(newIntent(activity, cls, paras), requestCode);
	}

	/** 没有参数或类型不符时返回 null */
	public static Object getParas(Intent intent, Class<?> cls) {
		if (intent == null) {
			return null;
		}
		Object paras = intent.getSerializableExtra(EXTRA_PARAS);
		// isInstance is false for null, so a missing extra and a wrong type both give null.
		return cls.isInstance(paras) ? paras : null;
	}

	private static Intent newIntent(Activity activity, Class<?> cls, Serializable paras) {
		Intent intent = new Intent(activity, cls);
		// A null paras adds no extra at all, and getParas later reports that as null.
		if (paras != null) {
			intent.putExtra(EXTRA_PARAS, paras);
		}
		return intent;
	}
}
