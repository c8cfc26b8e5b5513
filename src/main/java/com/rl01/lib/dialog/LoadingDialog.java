package com.rl01.lib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.cn.cyravan.R;

/** The "loading" spinner that BaseActivity and HttpTask show while a request runs. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialogTheme);
		setContentView(R.layout.dialog_loading);
	}
}
