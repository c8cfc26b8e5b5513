/*
 * Keeps one LoadingDialog per activity, created on the first showLoading and reused after that.
 * Any exception from showing or dismissing is logged rather than thrown to the caller.
 */
package com.rl01.lib.ui;

import android.support.v4.app.FragmentActivity;

import com.rl01.lib.dialog.LoadingDialog;
import com.rl01.lib.utils.logger;

/** A FragmentActivity that HttpTask can show its loading dialog on. */
public class BaseFragmentActivity extends FragmentActivity {

	private LoadingDialog loading = null;

	public void showLoading(boolean canCancel) {
		try {
			if (loading == null) {
				loading = new LoadingDialog(this);
			}
			if (!loading.isShowing()) {
				// canCancel controls both the back key and touches outside the dialog.
				loading.setCancelable(canCancel);
				loading.setCanceledOnTouchOutside(canCancel);
				loading.show();
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void dismissLoading() {
		try {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
}
