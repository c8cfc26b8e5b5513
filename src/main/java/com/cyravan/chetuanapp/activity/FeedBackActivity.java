/*
 * Feedback form. The submit button is enabled only while the text area holds non-blank text.
 * Submitting posts the saved name and phone with the text to "saveIdeaInfo". On success, it shows
 * any "msg" entry found in the bean's other-data as a toast and closes the screen.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

/**
 * 意见反馈.
 */
public class FeedBackActivity extends TopActivity implements
		View.OnClickListener {

	private EditText editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_main);
		setMyTitle(R.string.title_feedback);
		editText = (EditText) findViewById(R.id.edittext);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes whitespace-only input count as empty.
				if (StringUtils.isNull(editText.getText().toString().trim())) {
					findViewById(R.id.button).setEnabled(false);
				} else {
					findViewById(R.id.button).setEnabled(true);
				}
			}
		});
		// Needed because the watcher only fires on later edits, not for the initial empty text.
		findViewById(R.id.button).setEnabled(false);
		findViewById(R.id.button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.button == v.getId()) {
			submit();
		}
	}

	private void submit() {
		String content = editText.getText().toString().trim();
		MyHttpBean bean = new MyHttpBean();
		// Name and phone come from saved preferences rather than from anything typed on this
		// screen.
		bean.putValue("name", MyPrefer.getInstance().getName());
		bean.putValue("phone", MyPrefer.getInstance().getPhone());
		bean.putValue("idea", content);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("saveIdeaInfo"));
		new HttpTask(bean, task, this, true);
	}

	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			// No extra parsing, so only what the base handling puts in the bean is available on
			// success.
			return super.doHttpInBackground(bean, cxt);
		}

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			String msg = (String) bean.getOtherData().get("msg");
			// A missing or empty message skips the toast.
			if(!StringUtils.isNull(msg)){
				UIUtils.showToast(msg);
			}
			// The screen closes after any successful request, whether or not a message was shown.
			finish();
		};

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		};
	};


}
