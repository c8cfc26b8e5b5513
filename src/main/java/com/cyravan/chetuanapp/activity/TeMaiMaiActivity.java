/*
 * Drives the purchase screen for one special-sale deal. It loads the deal's buy options, lets the
 * user pick city, payment and gift and enter name, phone and an SMS code, then posts an order.
 * onCreate wires field validation and an SMS receiver and calls getData. The shared MyHttp task
 * parses each response in the background into the bean's other data, and onHttpExecuteSuccess
 * applies it by request type: it fills the lists and calls initView, opens the pay screen after an
 * order, or starts the resend countdown after a code request. A stored token decides whether the
 * code row is shown and required.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.CheApplication;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.City;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.DealDetail;
import com.cyravan.chetuanapp.receiver.SmsReceiver;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 特卖详情   立即购买
 */
public class TeMaiMaiActivity extends TopActivity implements View.OnClickListener,SmsReceiver.OnSmsReceiveListener{

	/**
	 * Request types that let the one shared task tell responses apart. Types other than the first
	 * two fall to the else branch, which starts the countdown; getCode sets no type on its bean.
	 */
	private static final int HTTP_SUBMIT = 1;
	private static final int HTTP_GETDATA = 2;
	private static final int HTTP_GETCODE = 3;
	
	private Deal deal = null;
	private DealDetail detail = null;
	/**
	 * These three lists are filled only in onHttpExecuteSuccess, which clears and refills them.
	 * The payment dialog and the two chooser screens read them.
	 */
	private List<City> cityList = new ArrayList<City>();
	private List<String> paymentList = new ArrayList<String>();
	private List<String> giftList = new ArrayList<String>(); 
	
	/**
	 * Current selections: initView sets the defaults, the dialog and onActivityResult change them,
	 * and submit sends them.
	 */
	private City currentCity = null;
	private String currentPayment;
	private String currentGift;
	
	private TextView tvCity = null;
	private TextView tvPayment = null;
	private TextView tvGift = null;
	private EditText etName = null;
	private EditText etPhone = null;
	private EditText etYan = null;
	private Button submitBtn = null;
	private Button codeBtn = null;
	private SmsReceiver smsReceiver;
	
	/**
	 * Seconds left before another code may be requested; canUse is false while the countdown runs.
	 */
	private int currentTime = 60;
	private boolean canUse = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temai_mai_main);
		setMyTitle(R.string.title_temai_mai);
		// getData reads deal.temaihuiId, so the screen needs this extra.
		deal = (Deal) getIntent().getSerializableExtra("extra_first");
		
		submitBtn = (Button) findViewById(R.id.submit);
		etName = (EditText) findViewById(R.id.name);
		etPhone = (EditText) findViewById(R.id.phone);
		etYan = (EditText) findViewById(R.id.tvYanzhengma);
		// Submit starts disabled and is turned on by the watchers below, or at once when a token
		// is stored.
		submitBtn.setEnabled(false);
		
		codeBtn = (Button) findViewById(R.id.button);
		// Turned on by the phone watcher once the number passes StringUtils.isPhone.
		codeBtn.setEnabled(false);			// 无法使用
		codeBtn.setOnClickListener(this);
		
		smsReceiver = new SmsReceiver();
		smsReceiver.setListener(this);
		
		IntentFilter filter=new IntentFilter();
		// The high priority lets this receiver get incoming SMS early; onReceive writes the code
		// into the field.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);  
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");  
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(smsReceiver,filter);

		etName.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// Submit needs both a valid name and a valid phone.
				if (StringUtils.isPeopleName(etName.getText().toString().trim()) &&
						StringUtils.isPhone(etPhone.getText().toString().trim())) {
					submitBtn.setEnabled(true);
				} else
					submitBtn.setEnabled(false);
				
				// Runs after the name/phone check: without a stored token, an empty code also keeps
				// submit off.
				if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
					if (StringUtils.isNull(etYan.getText().toString().trim()))
						submitBtn.setEnabled(false);
				}
			}
		});
		
		etPhone.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			public void afterTextChanged(Editable s) {
				if (StringUtils.isPeopleName(etName.getText().toString().trim()) &&
						StringUtils.isPhone(etPhone.getText().toString().trim())) {
					submitBtn.setEnabled(true);
				} else
					submitBtn.setEnabled(false);
				
				// This can re-enable the button during the countdown, but canUse in onClick still
				// blocks a new request until it ends.
				if (StringUtils.isPhone(etPhone.getText().toString().trim()))
					codeBtn.setEnabled(true);
				else
					codeBtn.setEnabled(false);
				
				if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
					if (StringUtils.isNull(etYan.getText().toString().trim()))
						submitBtn.setEnabled(false);
				}
			}
		});
		
		// With no token, the code row is shown and its watcher is added. With a token, the stored
		// phone and name are prefilled; setText fires the watchers above, and the explicit enable
		// after them overrides what they decided.
		if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
			findViewById(R.id.yanzhengmaLayout).setVisibility(View.VISIBLE);
			
			etYan.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				
				public void afterTextChanged(Editable s) {
					// The token is read again on every change because submit may store one while
					// the screen is open.
					if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
						if (StringUtils.isNull(etYan.getText().toString().trim()))
							submitBtn.setEnabled(false);
						else
							submitBtn.setEnabled(StringUtils.isPeopleName(etName.getText().toString().trim()) &&
									StringUtils.isPhone(etPhone.getText().toString().trim()));
					}
				}
			});
		} else {
			etPhone.setText(MyPrefer.getInstance().getPhone());
			etName.setText(MyPrefer.getInstance().getName());
			findViewById(R.id.yanzhengmaLayout).setVisibility(View.GONE);
			submitBtn.setEnabled(true);
		}
		
		// initView runs only after this request succeeds, so the option rows stay unset until
		// then.
		getData();
	}

	/**
	 * SmsReceiver callback. Setting the text fires the code watcher, which may enable submit.
	 */
	public void onReceive(Context context, String code) {
		etYan.setText(code);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		// Stops the resend countdown, which would otherwise keep ticking on this screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		// Tagged HTTP_GETDATA so the task parses "buyCarInfo".
		bean.putValue("temaihuiId", deal.temaihuiId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getTemaihuiBuyCar"));
		bean.setUniqueType(HTTP_GETDATA);
		new HttpTask(bean, task, this, true, false);
	}
	
	/**
	 * Fills the screen from detail and the lists and sets default selections, e.g. paymentList
	 * ["A","B"] gives currentPayment "A". With no gifts, the gift row and its line are hidden and
	 * currentGift stays as it was. It runs after every successful data load that has a detail.
	 */
	private void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		TextView carName = (TextView) findViewById(R.id.carName);
		tvCity = (TextView) findViewById(R.id.tvLocation);
		tvPayment = (TextView) findViewById(R.id.tvCarType);
		tvGift = (TextView) findViewById(R.id.tvGift);
		TextView savePrice = (TextView) findViewById(R.id.saveprice);
		TextView price = (TextView) findViewById(R.id.price);

		savePrice.setText(String.format(getString(R.string.temai_save_monery), detail.serialPrice));
		price.setText(String.format(getString(R.string.deal_detail_price), detail.lessPrice));
		
		IImage.displayImage(detail.serialPic, imageView);
		carName.setText(detail.serialName);
        
		if (!paymentList.isEmpty())
			currentPayment = paymentList.get(0);

		if (!giftList.isEmpty())
			currentGift = giftList.get(0);
		else {
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.giftLayout).setVisibility(View.GONE);
		}
		
		// Preselects the first listed city whose name or id matches the stored location. E.g. list
		// [P id 1, Q id 2] with a stored location named Q gives Q.
		City curGpsLocation = MyPrefer.getInstance().getLocation();		//GPS定位城市
		boolean isGpsCityFound = false;
		for (City city : cityList) {
			if(city.cityName.equals(curGpsLocation.cityName) || city.cityId.equals(curGpsLocation.cityId)) {
				isGpsCityFound = true; 
				currentCity = city;
				break;
			}
		}			
		// Without a match the first city in the server list, if any, is preselected.
		if (!isGpsCityFound && !cityList.isEmpty())
			currentCity = cityList.get(0);
		
		tvPayment.setText(currentPayment);
		tvGift.setText(currentGift);
		// currentCity is still null when the server sent no cities.
		tvCity.setText(currentCity == null ? null : currentCity.cityName);
		
		findViewById(R.id.carType).setOnClickListener(this);
		findViewById(R.id.locationLayout).setOnClickListener(this);

		// Tapping these rows opens the keyboard only while the rows are editable, i.e. when no
		// token is stored.
		if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
			findViewById(R.id.nameLayout).setOnClickListener(this);
			findViewById(R.id.phoneLayout).setOnClickListener(this);
			findViewById(R.id.yanzhengmaLayout).setOnClickListener(this);
		}
		
		findViewById(R.id.giftLayout).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	
	/**
	 * Posts the order; any exception, e.g. from a null detail, is logged and nothing is sent.
	 */
	private void submit() {
		try {
			String name = etName.getText().toString().trim();
			String phone = etPhone.getText().toString().trim();
			String code = etYan.getText().toString().trim();
			
			MyHttpBean bean = new MyHttpBean();
			bean.setUniqueType(HTTP_SUBMIT);
			// serialId and brandId hold the response's "temaihuiId" and "carId" (see
			// doHttpInBackground), so they are sent back under those names.
			bean.putValue("temaihuiId", detail.serialId);
			bean.putValue("carId", detail.brandId);
			bean.putValue("payment", currentPayment);
			// A null cityId is sent when no city was chosen or listed.
			bean.putValue("cityId", currentCity == null ? null : currentCity.cityId);
			bean.putValue("name",name);
			bean.putValue("phone", phone);
			bean.putValue("gift", currentGift);
			bean.putValue("earnestMoney", detail.earnestMoney);
			bean.putValue("code", code);
			// nullToString keeps a missing stored phone from being sent as null.
			bean.putValue("userPhone",StringUtils.nullToString(MyPrefer.getInstance().getPhone()));
			bean.initData();
			bean.setBaseUrl(HttpUrlStore.get("saveTemaihuiInfo"));	
			new HttpTask(bean, task, this, true);
			
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	public void onClick(View v) {
		if (R.id.carType == v.getId()) {
			// id 1 is the id for which onCreateDialog builds the payment chooser.
			showRlDialog(1, null);
			
		} else if (R.id.locationLayout == v.getId()) {
			Intent intent = new Intent(this, TeMaiCityListActivity.class);
			intent.putExtra("extra_first", (Serializable)cityList);
			// Request code 100 is matched in onActivityResult to read the chosen City.
			startActivityForResult(intent, 100);
			
		} else if (R.id.nameLayout == v.getId()) {
			UIUtils.showInput(etName);
			
		} else if (R.id.phoneLayout == v.getId()) {
			UIUtils.showInput(etPhone);
			
		} else if (R.id.yanzhengmaLayout == v.getId()) {
			UIUtils.showInput(etYan);
			
		} else if (R.id.giftLayout == v.getId()) {
			// No chooser opens when the server sent no gifts.
			if (!giftList.isEmpty()) {
				Intent intent = new Intent(this, TeMaiGiftListActivity.class);
				intent.putExtra("extra_first", (Serializable)giftList);
				// Request code 200 is matched in onActivityResult to read the chosen gift string.
				startActivityForResult(intent, 200);
			}
		} else if (R.id.submit == v.getId()) {
			MobclickAgent.onEvent(CheApplication.getInstance(), "um_event_000002");
			submit();
			
		} else if (R.id.button == v.getId()) {
			// Ignored during the countdown, even if the phone watcher has enabled the button.
			if (canUse)
				getCode();
		}
	}
	
	/**
	 * Asks the server to text a code to the entered phone; success starts the countdown through
	 * the else branch of onHttpExecuteSuccess.
	 */
	private void getCode() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", etPhone.getText().toString().trim());
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getUserLoginCode"));
		new HttpTask(bean, task, this, true, true);
	}
	
	/**
	 * One callback object serves all three requests, branching on the bean's unique type. Parsed
	 * results travel from doHttpInBackground to onHttpExecuteSuccess in the bean's other data.
	 */
	private MyHttp task = new MyHttp() {
		
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object context) {
			// Work continues only when the base class reports success; the same flag is returned.
			boolean flag = super.doHttpInBackground(bean, context);
			
			if (flag) {
				JSONObject jsonObj = bean.getResponseJson();
				
				if (HTTP_GETDATA == bean.getUniqueType()) {
					// Without "buyCarInfo" nothing is put into the other data, so the success
					// handler sees nulls and keeps its old detail.
					jsonObj = jsonObj.optJSONObject("buyCarInfo");
					
					if (jsonObj != null) {
						DealDetail tempDetail = new DealDetail();
						tempDetail.serialId = JsonUtils.getString(jsonObj, "temaihuiId");
						tempDetail.serialPic = JsonUtils.getString(jsonObj, "photo");
						tempDetail.brandId = JsonUtils.getString(jsonObj, "carId");
						tempDetail.serialName = JsonUtils.getString(jsonObj, "carName");
						tempDetail.serialPrice = JsonUtils.getString(jsonObj, "csPrice");
						tempDetail.lessPrice = JsonUtils.getString(jsonObj, "tmPrice");
						tempDetail.earnestMoney = JsonUtils.getString(jsonObj, "earnestMoney");
						
						List<City> tempCityList = new ArrayList<City>();
						JSONArray array = jsonObj.optJSONArray("carCityList");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.optJSONObject(i);
								City city = new City();
								city.cityName = JsonUtils.getString(json, "cityName");
								city.cityId = JsonUtils.getString(json, "cityId");
								tempCityList.add(city);
							}
						}
						
						List<String> tempPaymentList = new ArrayList<String>();  
						array = jsonObj.optJSONArray("paymentList");
						if (array != null) {
							for (int i = 0; i < array.length(); i++)
								tempPaymentList.add(JsonUtils.getString(array.optJSONObject(i), "payment"));
						}
						
						// A local that shadows the field. Parsing builds new lists, and the fields
						// change only in onHttpExecuteSuccess.
						List<String> giftList = new ArrayList<String>();
						array = jsonObj.optJSONArray("giftList");
						if (array != null) {
							for (int i = 0; i < array.length(); i++)
								giftList.add(JsonUtils.getString(array.optJSONObject(i), "gift"));
						}
						
						bean.getOtherData().put("detail", tempDetail);
						bean.getOtherData().put("cityList", tempCityList);
						bean.getOtherData().put("paymentList", tempPaymentList);
						bean.getOtherData().put("giftList", giftList);
					}
				} else if (HTTP_SUBMIT == bean.getUniqueType()) {
					// The order result carries the login token and user data that the success
					// handler stores.
					jsonObj = jsonObj.optJSONObject("resultInfo");
					bean.getOtherData().put("token", JsonUtils.getString(jsonObj, "token"));
					bean.getOtherData().put("phone", JsonUtils.getString(jsonObj, "userPhone"));
					bean.getOtherData().put("name", JsonUtils.getString(jsonObj, "userName"));
					bean.getOtherData().put("orderId", JsonUtils.getString(jsonObj, "orderId"));
				}
			}
			
			return flag;
		}
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object context) {
			super.onHttpExecuteSuccess(bean, context);
			if (HTTP_GETDATA == bean.getUniqueType()) {
				DealDetail tempDetail = (DealDetail) bean.getOtherData().get("detail");
				List<City> tempCityList = (List<City>) bean.getOtherData().get("cityList");
				List<String> tempPaymentList = (List<String>) bean.getOtherData().get("paymentList");
				List<String> tempGiftList = (List<String>) bean.getOtherData().get("giftList");
				
				// A response without "buyCarInfo" keeps the previous detail; with none at all
				// there is nothing to show.
				if (tempDetail != null)
					detail = tempDetail;
				
				// The same list instances are cleared and refilled rather than replaced, so code
				// holding them sees the new data.
				cityList.clear();
				paymentList.clear();
				giftList.clear();
				
				if (tempCityList != null)
					cityList.addAll(tempCityList);
				if (tempPaymentList != null)
					paymentList.addAll(tempPaymentList);
				if (tempGiftList != null)
					giftList.addAll(tempGiftList);
				
				if (detail != null)
					initView();
				
			} else if (HTTP_SUBMIT == bean.getUniqueType()) {
				// Storing the token means later visits skip the code row and prefill the stored
				// phone and name.
				PreferUtils.getInstance().storeToken((String) bean.getOtherData().get("token"));
				MyPrefer.getInstance().savePhone((String) bean.getOtherData().get("phone"));
				MyPrefer.getInstance().saveName((String) bean.getOtherData().get("name"));
				Intent intent = new Intent(TeMaiMaiActivity.this, TeMaiPayActivity.class);
				intent.putExtra("extra_first", (String)bean.getOtherData().get("orderId"));
				startActivity(intent);
				// Closes this screen so that going back from payment does not return to the order
				// form.
				finish();
				
			} else {
				String msg =  (String) bean.getOtherData().get("msg");
				if (!StringUtils.isNull(msg))
					UIUtils.showToast(msg);
				
				// Countdown start: the first tick runs at once and shows 59, then one tick per
				// second through the handler.
				currentTime = 60;
				canUse = false;
				handler.sendEmptyMessage(1);
			}
		}
		
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object context) {
			super.onHttpExecuteFailed(bean, context);
		}
	};
	
	/**
	 * Message 1 counts down one second and, while time is left, posts message 2, which schedules
	 * the next 1 a second later. From 60, the first tick shows 59 and the 59th tick reaches 0,
	 * which re-enables the button with its normal text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				currentTime = currentTime - 1;
				if (currentTime == 0) {
					canUse = true;
					codeBtn.setEnabled(true);
					codeBtn.setText(R.string.temai_mai_get_yanzhenma);
				} else {
					String codeText = String.format(getString(R.string.reset_code), currentTime);
					codeBtn.setText(codeText);
					codeBtn.setEnabled(false);
					sendEmptyMessage(2);
				}
			}
			else if (msg.what == 2)
				sendEmptyMessageDelayed(1, 1000);
		};
	};
	
	/**
	 * Builds the payment chooser for id 1 from paymentList as it is at creation time; tapping an
	 * item sets currentPayment. Other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String[] array = paymentList.toArray(new String[paymentList.size()]);
			builder.setItems(array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					currentPayment = paymentList.get(which);
					tvPayment.setText(currentPayment);
				}
			});
			// The positive button carries the cancel label and only dismisses, so the selection is
			// unchanged.
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Shows the chooser at the bottom of the screen with the dialogWindowAnim animation.
			lp.gravity = Gravity.BOTTOM;
			window.setWindowAnimations(R.style.dialogWindowAnim);
			window.setAttributes(lp);
		}else {
			dialog = super.onCreateDialog(id, bundle);
		}
		return dialog;
	}
	
	/**
	 * Applies the choice returned by the city screen (100) or gift screen (200). A cancel or a
	 * missing extra keeps the current selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null) {
				City temp = (City) data.getSerializableExtra("extra_first");
				if (temp != null) {
					currentCity = temp;
					tvCity.setText(currentCity.cityName);
				}
			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			if (data != null) {
				String temp = data.getStringExtra("extra_first");
				if (temp != null) {
					currentGift = temp;
					tvGift.setText(currentGift);
				}
			}
		}
	}
}
