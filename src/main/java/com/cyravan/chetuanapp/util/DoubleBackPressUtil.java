/*
 * The call count and the time of the last hint live in instance fields, so one instance must
 * persist across presses for the double-press check to work.
 */
package com.cyravan.chetuanapp.util;

import android.os.SystemClock;

/**
 * 再按一次退出。调用方在一次按键的按下和抬起各调用一次 onBackPress，
 * 因此按两次调用为一次按键计数：每次按键的第一次调用作判断，第二次调用返回 0。
 */
public class DoubleBackPressUtil {

	private static final long EXIT_INTERVAL = 2000;

	private int calls = 0;
	private long firstPressTime = 0;

	/**
	 * @return -1 退出；1 提示再按一次；0 不处理
	 */
	public int onBackPress() {
		calls++;
		if (calls % 2 == 0) {
			// 同一次按键的第二个事件
			return 0;
		}
		long now = SystemClock.elapsedRealtime();
		// A second key press within 2000 ms returns -1. A later press falls through, resets calls
		// to 1 and restarts the window, so the hint is shown again.
		if (calls > 1 && now - firstPressTime <= EXIT_INTERVAL) {
			return -1;
		}
		calls = 1;
		firstPressTime = now;
		return 1;
	}
}
