/*
 * Registers a user with a phone number, an SMS verification code and a name. Typing a valid phone
 * enables the code button. Tapping it requests a code, and once the server accepts, a 60-second
 * Handler countdown blocks further requests until it reaches zero. Submitting validates all three
 * inputs and sends them. In doHttpInBackground the returned token and name, together with the sent
 * phone, are saved to preferences, and success then returns RESULT_OK and closes the screen. Both
 * requests share one MyHttp callback and are told apart by their unique type.
 */
package com.cyravan.chetuanapp.activity;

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
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

import org.json.JSONObject;

/**
 * 类： RegisterActivity<br>
 */
public class RegisterActivity extends TopActivity implements View.OnClickListener {
	
	private EditText etPhone = null;
	private EditText etYan = null;
	private EditText etName = null;
	private Button button = null;
	private Button codeBtn = null;
	private static final int HTTP_SENDDATA = 1;
	private static final int HTTP_GETCODE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		findViewById(R.id.tvRightBtn).setVisibility(View.VISIBLE);
		setMyTitle(R.string.title_register);
		etPhone = (EditText)findViewById(R.id.phone);
		etYan = (EditText)findViewById(R.id.tvYanzhengma);
		etName = (EditText)findViewById(R.id.name);
		findViewById(R.id.phoneLayout).setOnClickListener(this);
		findViewById(R.id.yanzhengmaLayout).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.nameLayout).setOnClickListener(this);
		findViewById(R.id.tvRightBtn).setOnClickListener(this);
		codeBtn = (Button)findViewById(R.id.button);
		// codeBtn and button point to the same R.id.button view, so the code request, the
		// enable/disable changes and the countdown text all act on one button.
		button = (Button)findViewById(R.id.button);
		button.setOnClickListener(this);
		setRightText(R.string.title_login);
		// The button starts disabled until the watcher sees a valid phone number.
		codeBtn.setEnabled(false);
		etPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This check runs on every edit, so typing during the countdown can re-enable the
				// button; onClick still ignores it while canUse is false.
				if(!StringUtils.isPhone(etPhone.getText().toString().trim()))
					codeBtn.setEnabled(false);
				else
					codeBtn.setEnabled(true);
			}
		});
	}
	
	private void sendData(){
		String phone = etPhone.getText().toString().trim();
		String yanzhengma = etYan.getText().toString().trim();
		String name = etName.getText().toString().trim();
		// The name must pass isPeopleName, the phone must pass isPhone, and the code must be
		// non-empty; otherwise only a toast is shown and no request is sent.
		if(StringUtils.isPeopleName(name) && StringUtils.isPhone(phone) && !StringUtils.isNull(yanzhengma)){
			MyHttpBean bean = new MyHttpBean();
			bean.putValue("phone", phone);
			bean.putValue("code", yanzhengma);
			bean.putValue("name", name);
			bean.initData();
			bean.setBaseUrl(HttpUrlStore.get("userRegisterByPhone"));
			bean.setUniqueType(HTTP_SENDDATA);
			new HttpTask(bean, task, this, true, false);
		}else
			UIUtils.showToast(R.string.error_content);
	}
	
	/**
	 * 获取注册验证码
	 */
	private void getCode(){
		// No phone check is made here; the button's enabled state is the only gate.
		String phone = etPhone.getText().toString().trim();
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", phone);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getRegisterCode"));
		bean.setUniqueType(HTTP_GETCODE);
		new HttpTask(bean, task, this, true, false);
	}
	
	private MyHttp task = new MyHttp(){
		
		public boolean doHttpInBackground(HttpBean bean,Object cxt){
			boolean flag = super.doHttpInBackground(bean, cxt);
			if(flag){
				JSONObject jsonObj = bean.getResponseJson();
				if(HTTP_SENDDATA == bean.getUniqueType()){
					String token = JsonUtils.getString(jsonObj, "token");
					String name = JsonUtils.getString(jsonObj, "name");
					// The phone is read from the request data, not the response, so the stored
					// number is exactly the one that was sent.
					String phone = JsonUtils.getString(((MyHttpBean)bean).getData(), "phone");
					PreferUtils.getInstance().storeToken(token);
					MyPrefer.getInstance().savePhone(phone);
					MyPrefer.getInstance().saveName(name);
				}
			}
			return flag;
		}
		
		public void onHttpExecuteSuccess(HttpBean bean,Object cxt){
			super.onHttpExecuteSuccess(bean, cxt);
			if(HTTP_SENDDATA == bean.getUniqueType()){
				setResult(RESULT_OK);
				finish();
			}
			else if(HTTP_GETCODE == bean.getUniqueType()){
				String msg = (String)bean.getOtherData().get("msg");
				if(!StringUtils.isNull(msg))
					UIUtils.showToast(msg);
				// The countdown starts only after the server accepts the code request; a failed
				// request leaves canUse true so the user can retry at once.
				currentTime = 60;
				canUse = false;
				codeBtn.setEnabled(false);
				handler.sendEmptyMessage(1);
			}
		}
		
		public void onHttpExecuteFailed(HttpBean bean,Object cxt){
			super.onHttpExecuteFailed(bean, cxt);
		}
	};
	
	@Override
	public void onClick(View v) {
		 if(R.id.phoneLayout == v.getId()){
			UIUtils.showInput(etPhone);
		}else if(R.id.yanzhengmaLayout == v.getId()){
			UIUtils.showInput(etYan);
		}else if(R.id.button == v.getId()){
			// canUse, not the enabled state alone, blocks new code requests while a countdown
			// runs.
			if(canUse)
				getCode();
		}else if(R.id.submit == v.getId()){
			sendData();
		}else if(R.id.tvRightBtn ==v.getId()){
			finish();
		}
	}
	
	public void onTVRightClick(View view){
		finish();
	}
	
	public void onRightClick(View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The resend countdown stops with the screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Seconds left before another code may be requested; reset to 60 on each accepted code
	 * request.
	 */
	private int currentTime = 60;
	private boolean canUse = true;
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			// Message 1 takes one second off the count and updates the label; message 2 schedules
			// the next message 1 for 1000 ms later. From 60, the first tick shows 59 immediately,
			// and the sixtieth tick reaches 0 about 59 seconds later and restores the button.
			if(msg.what == 1){
				currentTime--;
				if(currentTime  == 0){
					canUse = true;
					codeBtn.setEnabled(true);
					codeBtn.setText(R.string.temai_mai_get_yanzhenma);
				}else{
					String ss = String.format(getString(R.string.reset_code),currentTime);
					codeBtn.setText(ss);
					sendEmptyMessage(2);
				}
			}else if(msg.what == 2){
				// Scheduling through message 2 lets onDestroy's removeCallbacksAndMessages cancel
				// any pending tick.
				sendEmptyMessageDelayed(1, 1000);
			}
		}
	};
}
