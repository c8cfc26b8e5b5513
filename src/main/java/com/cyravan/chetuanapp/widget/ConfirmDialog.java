/*
 * Full-screen confirmation dialog that shows a message with cancel and submit buttons. A caller
 * sets a submit listener, then calls a show overload with a type code. The dialog keeps that code
 * and passes it back in onSubmit, so one dialog can serve several questions. Cancel always closes
 * it, and a tap on dialog_outside closes it only while outside-cancel is enabled. Submit notifies
 * the listener but does not dismiss the dialog itself.
 */
package com.cyravan.chetuanapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.cyravan.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	/**
	 * 提醒文字
	 */
	private TextView warning;

	private OnSubmitListener listener;
	private int uniqueType;
	private TextView cancle, submit;
	private View line;
	private boolean isOutsideCancleable = true;

	public ConfirmDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.confirm_dialog);
		// The window is stretched to MATCH_PARENT both ways so dialog_outside covers the screen.
		// The system outside-touch cancel is turned off because onClick handles those taps
		// instead.
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		warning = (TextView) findViewById(R.id.warning);
		findViewById(R.id.dialog_outside).setOnClickListener(this);
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		line = findViewById(R.id.line);
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.listener = listener;
	}

	public void show(String warning, int type) {
		this.warning.setText(warning);
		uniqueType = type;
		show();
	}

	public void show(Spanned warning, int type) {
		this.warning.setText(warning);
		uniqueType = type;
		show();
	}

	public void setCancleText(String text) {
		cancle.setText(text);
	}

	public void setSubmitText(String text) {
		submit.setText(text);
	}

	/**
	 * The separating line is hidden along with the button, since a single remaining button needs
	 * no divider.
	 */
	public void hideCancle() {
		line.setVisibility(View.GONE);
		cancle.setVisibility(View.GONE);
	}

	public void hideSubmit() {
		line.setVisibility(View.GONE);
		submit.setVisibility(View.GONE);
	}

	public void setOutsideCancleable(boolean cancleable) {
		isOutsideCancleable = cancleable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			dismiss();
			break;
		case R.id.dialog_outside: {
			if (isOutsideCancleable) {
				dismiss();
			}
		}
			break;
		case R.id.submit: {
			if (listener != null) {
				listener.onSubmit(uniqueType);
			}
		}
			break;
		}
	}

	public interface OnSubmitListener {
		public void onSubmit(int type);
	}
}
