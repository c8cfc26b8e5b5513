/*
 * Logs a user in with a phone number and an SMS code. Typing a valid phone enables the code
 * button, and getCode asks the server to send a code. When that succeeds, a countdown on the
 * handler keeps the button disabled. sendData posts phone and code; on success the token, name and
 * phone are stored and the activity finishes with RESULT_OK. An SMS receiver registered in
 * onCreate and unregistered in onDestroy fills in an incoming code and submits at once, and the
 * title button opens registration, whose OK result also ends this screen with RESULT_OK.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.receiver.SmsReceiver;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

import org.json.JSONObject;

public class LoginActivity extends TopActivity implements View.OnClickListener, SmsReceiver.OnSmsReceiveListener {

	private SmsReceiver smsReceiver;

	private EditText etPhone = null;
	private EditText etYan = null;
	private Button button = null;

	private Button codeBtn = null;

	/**
	 * Request types that the shared task callbacks switch on.
	 */
	private static final int HTTP_SENDDATA = 1;
	private static final int HTTP_GETCODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);

		View view = findViewById(R.id.tvRightBtn);
		view.setVisibility(View.VISIBLE);

		setMyTitle(R.string.title_login);
		etPhone = (EditText) findViewById(R.id.address_name);
		etYan = (EditText) findViewById(R.id.tvYanzhengma);

		view = findViewById(R.id.phoneLayout);
		view.setOnClickListener(this);

		view = findViewById(R.id.yanzhengmaLayout);
		view.setOnClickListener(this);

		view = findViewById(R.id.submit);
		view.setOnClickListener(this);

		// codeBtn and button refer to the same view, so the enabled state set by the phone watcher
		// and the countdown governs the tap that calls getCode.
		codeBtn = (Button) findViewById(R.id.button);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		codeBtn.setEnabled(false);
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = etPhone.getText().toString().trim();
				// While the countdown runs, canUse still blocks getCode in onClick even if a valid
				// phone enables the button, and the next tick disables it again.
				if (StringUtils.isPhone(str)) {
					codeBtn.setEnabled(true);
				} else {
					codeBtn.setEnabled(false);
				}
			}
		});
		findViewById(R.id.tvRightBtn).setOnClickListener(this);

		smsReceiver = new SmsReceiver();
		smsReceiver.setListener(this);
		IntentFilter filter = new IntentFilter();
		// Filters for the SMS_RECEIVED broadcast at SYSTEM_HIGH_PRIORITY. The receiver hands any
		// code it extracts to onReceive.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);
	}

	@Override
	public void onReceive(Context context, String code) {
		etYan.setText(code);
		sendData();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				JSONObject jsonObj = bean.getResponseJson();
				if (HTTP_SENDDATA == bean.getUniqueType()) {
					String token = JsonUtils.getString(jsonObj, "token");
					String name = JsonUtils.getString(jsonObj, "name");
                    // The stored phone is the one sent in the request data, not a field of the
                    // response.
                    String phone = JsonUtils.getString(((MyHttpBean)bean).getData(), "phone");

					PreferUtils.getInstance().storeToken(token);
					MyPrefer.getInstance().savePhone(phone);
					MyPrefer.getInstance().saveName(name);
				}
			}
			return flag;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if (HTTP_SENDDATA == bean.getUniqueType()) {
				setResult(RESULT_OK);
				finish();
			} else if (HTTP_GETCODE == bean.getUniqueType()) {
				String msg = (String) bean.getOtherData().get("msg");
				if (!StringUtils.isNull(msg)) {
					UIUtils.showToast(msg);
				}
				// Resets the count to 60 and sends the first tick at once. The handler drops it to
				// 59 and schedules one tick per second, so the button returns after about 59 more
				// seconds.
				currentTime = 60;
				canUse = false;
				codeBtn.setEnabled(false);
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}
	};
	/**
	 * Seconds left in the countdown, and whether a new code may be requested. Both are set on a
	 * successful code request and restored when the count reaches 0.
	 */
	private int currentTime = 60;
	private boolean canUse = true;
	// Counts down the seconds until a new code may be requested
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is a tick and message 2 schedules the next tick one second later, so the
			// loop stops only when currentTime reaches 0.
			if (msg.what == 1) {
				currentTime--;
				if (currentTime == 0) {
					canUse = true;
					codeBtn.setEnabled(true);
					codeBtn.setText(R.string.temai_mai_get_yanzhenma);
				} else {
					codeBtn.setEnabled(false);
					String ss = String.format(getString(R.string.reset_code), currentTime);
					codeBtn.setText(ss);
					sendEmptyMessage(2);
				}
			} else if (msg.what == 2) {
				sendEmptyMessageDelayed(1, 1000);
			}
		};
	};

	/**
	 * A phone or code with the wrong format only shows a toast and sends nothing. Otherwise both
	 * are posted to the login-by-code endpoint.
	 */
	private void sendData() {
		String phone = etPhone.getText().toString().trim();
		String code = etYan.getText().toString().trim();
		if (!StringUtils.isPhone(phone)) {
			UIUtils.showToast("请输入正确的手机号");
			return;
		}
		if (!StringUtils.isCode(code)) {
			UIUtils.showToast("请输入正确的验证码");
			return;
		}

		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", phone);
		bean.putValue("code", code);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("userLoginByCode"));
		bean.setUniqueType(HTTP_SENDDATA);

		new HttpTask(bean, task, this, true, false);

	}

	/**
	 * The phone is sent without a format check here. The button that calls this is enabled only
	 * for a valid phone.
	 */
	private void getCode() {
		String phone = etPhone.getText().toString().trim();
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", phone);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getUserLoginCode"));
		bean.setUniqueType(HTTP_GETCODE);
		new HttpTask(bean, task, this, true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the registration screen started by onTVRightClick. A successful
		// registration also closes this screen as logged in.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.phoneLayout == v.getId()) {
			UIUtils.showInput(etPhone);
		} else if (R.id.yanzhengmaLayout == v.getId()) {
			UIUtils.showInput(etYan);
		} else if (R.id.button == v.getId()) {
			// canUse blocks a new code request while the countdown runs.
			if (canUse) {
				getCode();
				UIUtils.dismissInput(this);
			}
		} else if (R.id.submit == v.getId()) {
			sendData();
		} else if (R.id.tvRightBtn == v.getId()) {
			onTVRightClick(v);
		}
	}

	public void onTVRightClick(View view) {
		Intent intent = new Intent(this, RegisterActivity.class); 
		this.startActivityForResult(intent, 100);
	}
}
