/*
 * Collects a buyer's city, payment option, gift, name, phone and, when no token is stored, an SMS
 * code for one deal and car type, then places an order and opens the payment screen with the
 * returned order id. onCreate reads the deal and type from the intent, wires text watchers that
 * gate the submit and code buttons, registers the SMS receiver and calls getData. One MyHttp task
 * serves every request: doHttpInBackground parses each response into the bean's other-data map,
 * and onHttpExecuteSuccess applies it by unique type. A data response fills the lists and runs
 * initView, a submit response stores the user and moves on, and any other response starts the
 * 60-second code countdown run by the Handler.
 */
package com.cyravan.chetuanapp.activity;

import android.app.Activity;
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
import com.cyravan.chetuanapp.model.CarType;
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

public class NewTeMaiMaiActivity extends TopActivity implements
		View.OnClickListener, SmsReceiver.OnSmsReceiveListener {

	// save
	private Deal deal = null;
	/**
	 * Set only by a successful HTTP_GETDATA response; initView and submit both dereference it.
	 */
	private DealDetail detail = null;
	/**
	 * These three lists keep their identity: each data response clears and refills them. They feed
	 * the payment dialog and the city and gift pickers.
	 */
	private List<City> cityList = new ArrayList<City>();
	private List<String> paymentList = new ArrayList<String>();
	private List<String> giftList = new ArrayList<String>();

	/**
	 * Chosen values sent by submit; each stays null until initView picks a default or a picker
	 * returns a choice.
	 */
	private City currentCity = null;
	private String currentPayment;
	private String currentGift;

	// views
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
	 * Seconds left in the code countdown; canUse is false while it runs, and onClick then ignores
	 * the code button.
	 */
	private int currentTime = 60;
	private boolean canUse = true;

	// http
	private static final int HTTP_SUBMIT = 1;
	/**
	 * Unique types tell the shared task's callbacks which request a response belongs to.
	 */
	private static final int HTTP_GETDATA = 2;// 初始化界面数据
	private static final int HTTP_GETCODE = 3;

	private CarType type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.temai_mai_main);
		setMyTitle(R.string.title_temai_mai);

		// Both extras must be present, since getData and submit read fields of deal and type
		// without a null check.
		deal = (Deal) getIntent().getSerializableExtra("extra_first");
		type = (CarType) getIntent().getSerializableExtra("extra_second");

		submitBtn = (Button) findViewById(R.id.submit);
		etName = (EditText) findViewById(R.id.name);
		etPhone = (EditText) findViewById(R.id.phone);
		etYan = (EditText) findViewById(R.id.tvYanzhengma);

		// Both buttons start disabled until the watchers below see valid input.
		submitBtn.setEnabled(false);

		codeBtn = (Button) findViewById(R.id.button);
		codeBtn.setEnabled(false);
		codeBtn.setOnClickListener(this);

		smsReceiver = new SmsReceiver();
		smsReceiver.setListener(this);
		IntentFilter filter = new IntentFilter();
		// The highest priority puts this receiver ahead of lower-priority receivers for the SMS
		// broadcast. It is unregistered in onDestroy.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		this.registerReceiver(smsReceiver, filter);

		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher rechecks the current text of every field, not just the edited one,
				// so editing any field re-evaluates the whole rule.
				if (StringUtils.isPeopleName(etName.getText().toString().trim())
						&& StringUtils.isPhone(etPhone.getText().toString().trim())) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}

				// With no stored token, an empty code field also keeps the submit button off.
				if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
					if (StringUtils.isNull(etYan.getText().toString().trim())) {
						submitBtn.setEnabled(false);
					}
				}
			}
		});

		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isPeopleName(etName.getText().toString().trim())
						&& StringUtils.isPhone(etPhone.getText().toString().trim())) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}

				// During a countdown this can re-enable the button, but onClick still ignores taps
				// until canUse is true, and the next tick disables it again.
				if (StringUtils.isPhone(etPhone.getText().toString().trim())) {
					codeBtn.setEnabled(true);
				} else {
					codeBtn.setEnabled(false);
				}

				if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
					if (StringUtils.isNull(etYan.getText().toString().trim())) {
						submitBtn.setEnabled(false);
					}
				}
			}
		});

		// With no stored token, the code row is shown and watched; with a token, the stored phone
		// and name are prefilled and no code is needed.
		if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
			findViewById(R.id.yanzhengmaLayout).setVisibility(View.VISIBLE);
			etYan.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Submit needs a non-empty code together with a valid name and phone.
					if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
						if (StringUtils.isNull(etYan.getText().toString()
								.trim())) {
							submitBtn.setEnabled(false);
						} else {
							submitBtn.setEnabled(StringUtils.isPeopleName(etName.getText().toString().trim())
									&& StringUtils.isPhone(etPhone.getText().toString().trim()));
						}
					}
				}
			});

		} else {
			etPhone.setText(MyPrefer.getInstance().getPhone());
			etName.setText(MyPrefer.getInstance().getName());
			findViewById(R.id.yanzhengmaLayout).setVisibility(View.GONE);
			// The setText calls above fire the phone and name watchers, which can disable submit
			// if the stored values fail validation; this line enables it again afterwards.
			submitBtn.setEnabled(true);
		}

		getData();
	}

	@Override
	public void onReceive(Context context, String code) {
		// Setting the text fires the code watcher, so an incoming SMS code can enable submit on
		// its own.
		etYan.setText(code);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(smsReceiver);
		// Stops the code countdown, which would otherwise keep ticking on this screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The request sends the deal's temaihuiId and the car type's typeId; the reply is handled
	 * under HTTP_GETDATA.
	 */
	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("temaihuiId", deal.temaihuiId);
		bean.putValue("typeId", type.typeId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getCarSeriesInfoByTypeId"));
		bean.setUniqueType(HTTP_GETDATA);
		new HttpTask(bean, task, this, true, false);
	}

	/**
	 * Runs only after the data request succeeds and has given a detail. An empty payment or city
	 * list leaves that choice unset.
	 */
	private void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		TextView carName = (TextView) findViewById(R.id.carName);
		tvCity = (TextView) findViewById(R.id.tvLocation);
		tvPayment = (TextView) findViewById(R.id.tvCarType);
		tvGift = (TextView) findViewById(R.id.tvGift);
		TextView savePrice = (TextView) findViewById(R.id.saveprice);
		TextView price = (TextView) findViewById(R.id.price);
		// The prices are the raw strings parsed from csPrice and tmPrice.
		savePrice.setText(String.format(getString(R.string.temai_save_monery),
				detail.serialPrice));
		price.setText(String.format(getString(R.string.deal_detail_price),
				detail.lessPrice));
		IImage
				.displayImage(detail.serialPic, imageView);
		carName.setText(detail.serialName);

		// The payment list has no separate empty case: currentPayment stays null and the payment
		// row shows no text.
		if (!paymentList.isEmpty()) {
			currentPayment = paymentList.get(0);
		}
		if (!giftList.isEmpty()) {
			currentGift = giftList.get(0);
		} else {
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.giftLayout).setVisibility(View.GONE);
		}

		// The stored location must be non-null, because its name and id are read for every city.
		// Example: with cities [A id 1, B id 2] and a stored id of 2, B is chosen; with no match,
		// A is chosen.
		City curGpsLocation = MyPrefer.getInstance().getLocation();
		boolean isGpsCityFound = false;
		for (City city : cityList) {

			// A city matches on either name or id. The first match wins; if none matches, the
			// first city in the list, if any, is used.
			if (city.cityName.equals(curGpsLocation.cityName)
					|| city.cityId.equals(curGpsLocation.cityId)) {
				isGpsCityFound = true;
				currentCity = city;
				break;
			}
		}
		if (!isGpsCityFound && !cityList.isEmpty()) {
			currentCity = cityList.get(0);
		}

		tvPayment.setText(currentPayment);
		tvGift.setText(currentGift);
		// Guards the case of an empty city list, where no default could be picked.
		tvCity.setText(currentCity == null ? null : currentCity.cityName);

		findViewById(R.id.carType).setOnClickListener(this);
		findViewById(R.id.locationLayout).setOnClickListener(this);

		// The tap-to-type rows are wired only when the code row is visible, which means no token
		// is stored.
		if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
			findViewById(R.id.nameLayout).setOnClickListener(this);
			findViewById(R.id.phoneLayout).setOnClickListener(this);
			findViewById(R.id.yanzhengmaLayout).setOnClickListener(this);
		}

		findViewById(R.id.giftLayout).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	/**
	 * Any exception while building the request is logged and not reported to the user, so nothing
	 * is sent.
	 */
	private void submit() {
		try {
			String name = etName.getText().toString().trim();
			String phone = etPhone.getText().toString().trim();
			String code = etYan.getText().toString().trim();

			MyHttpBean bean = new MyHttpBean();
			bean.setUniqueType(HTTP_SUBMIT);
			// The detail's serialId and brandId hold the response's temaihuiId and carId, so this
			// sends those values back under their original keys.
			bean.putValue("temaihuiId", detail.serialId);

			bean.putValue("carId", detail.brandId);
			bean.putValue("payment", currentPayment);
			// If no city was picked, a null cityId is sent rather than skipping the key.
			bean.putValue("cityId", currentCity == null ? null : currentCity.cityId);

			bean.putValue("name", name);
			bean.putValue("phone", phone);

			bean.putValue("gift", currentGift);
			bean.putValue("earnestMoney", detail.earnestMoney);
			bean.putValue("code", code);
			bean.putValue("typeId", type.typeId);

			// The stored phone is passed through nullToString before being sent, so a missing
			// value is not sent as null.
			bean
					.putValue("userPhone", StringUtils
							.nullToString(MyPrefer.getInstance().getPhone()));

			bean.initData();
			bean.setBaseUrl(HttpUrlStore
					.get("saveSeriesTemaihuiInfo"));
			new HttpTask(bean, task, this, true);
		} catch (Exception e) {
			logger.e(e);
		}

	}

	@Override
	public void onClick(View v) {
		// Dialog id 1 is the payment picker built in onCreateDialog.
		if (R.id.carType == v.getId()) {
			showRlDialog(1, null);
		} else if (R.id.locationLayout == v.getId()) {
			// Request code 100 returns the chosen City to onActivityResult; code 200 below returns
			// the gift.
			Intent intent = new Intent(this, TeMaiCityListActivity.class);
			intent.putExtra("extra_first", (Serializable) cityList);
			startActivityForResult(intent, 100);
		} else if (R.id.nameLayout == v.getId()) {
			UIUtils.showInput(etName);
		} else if (R.id.phoneLayout == v.getId()) {
			UIUtils.showInput(etPhone);
		} else if (R.id.yanzhengmaLayout == v.getId()) {
			UIUtils.showInput(etYan);
		} else if (R.id.giftLayout == v.getId()) {
			// With no gifts, the row is hidden and a tap does nothing.
			if (!giftList.isEmpty()) {
				Intent intent = new Intent(this, TeMaiGiftListActivity.class);
				intent.putExtra("extra_first", (Serializable) giftList);
				startActivityForResult(intent, 200);
			}
		} else if (R.id.submit == v.getId()) {
			// Logs the submit event with the analytics agent before sending.
			MobclickAgent.onEvent(CheApplication.getInstance(),
					"um_event_000002");
			submit();
		} else if (R.id.button == v.getId()) {
			if (canUse) {
				getCode();
			}
		}
	}

	/**
	 * The bean gets no unique type here; its success is handled by the final else branch in
	 * onHttpExecuteSuccess, which starts the countdown.
	 */
	private void getCode() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("phone", etPhone.getText().toString().trim());

		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getUserLoginCode"));
		new HttpTask(bean, task, this, true, true);
	}

	private MyHttp task = new MyHttp() {

		// Parsing happens only when the base call reports success; its results go into the bean's
		// other-data map for onHttpExecuteSuccess to read.
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				JSONObject jsonObj = bean.getResponseJson();
				if (HTTP_GETDATA == bean.getUniqueType()) {
					// If buyCarInfo is missing, nothing is stored, and the success handler then
					// sees null for the detail and all three lists.
					jsonObj = jsonObj.optJSONObject("buyCarInfo");
					if (jsonObj != null) {
						DealDetail tempDetail = new DealDetail();
						tempDetail.serialId = JsonUtils.getString(jsonObj,
								"temaihuiId");
						tempDetail.serialPic = JsonUtils.getString(jsonObj,
								"photo");
						tempDetail.brandId = JsonUtils.getString(jsonObj,
								"carId");
						tempDetail.serialName = JsonUtils.getString(jsonObj,
								"carName");
						tempDetail.serialPrice = JsonUtils.getString(jsonObj,
								"csPrice");
						tempDetail.lessPrice = JsonUtils.getString(jsonObj,
								"tmPrice");
						tempDetail.earnestMoney = JsonUtils.getString(jsonObj,
								"earnestMoney");
						// Each city's name and id come from catalogName and catalogId.
						List<City> tempCityList = new ArrayList<City>();
						JSONArray array = jsonObj.optJSONArray("carCitys");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.optJSONObject(i);
								City city = new City();
								city.cityName = JsonUtils.getString(json,
										"catalogName");
								city.cityId = JsonUtils.getString(json,
										"catalogId");
								tempCityList.add(city);
							}
						}
						List<String> tempPaymentList = new ArrayList<String>();
						array = jsonObj.optJSONArray("paymentList");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								tempPaymentList.add(JsonUtils.getString(array
										.optJSONObject(i), "payment"));
							}
						}
						// This local list shadows the giftList field; the field is filled from it
						// later in onHttpExecuteSuccess.
						List<String> giftList = new ArrayList<String>();
						array = jsonObj.optJSONArray("giftList");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								giftList.add(JsonUtils.getString(array
										.optJSONObject(i), "gift"));
							}
						}
						bean.getOtherData().put("detail", tempDetail);
						bean.getOtherData().put("cityList", tempCityList);
						bean.getOtherData().put("paymentList", tempPaymentList);
						bean.getOtherData().put("giftList", giftList);
					}
				} else if (HTTP_SUBMIT == bean.getUniqueType()) {
					// A submit reply gives a token, the user's phone and name, and the order id
					// passed to the payment screen.
					jsonObj = jsonObj.optJSONObject("resultInfo");

					bean.getOtherData().put("token",
							JsonUtils.getString(jsonObj, "token"));
					bean.getOtherData().put("phone",
							JsonUtils.getString(jsonObj, "userPhone"));
					bean.getOtherData().put("name",
							JsonUtils.getString(jsonObj, "userName"));
					bean.getOtherData().put("orderId",
							JsonUtils.getString(jsonObj, "orderId"));
				}
			}

			return flag;
		}

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if (HTTP_GETDATA == bean.getUniqueType()) {
				DealDetail tempDetail = (DealDetail) bean.getOtherData().get(
						"detail");
				@SuppressWarnings("unchecked")
				List<City> tempCityList = (List<City>) bean.getOtherData().get(
						"cityList");
				@SuppressWarnings("unchecked")
				List<String> tempPaymentList = (List<String>) bean.getOtherData().get("paymentList");
				@SuppressWarnings("unchecked")
				List<String> tempGiftList = (List<String>) bean.getOtherData().get(
						"giftList");
				// A missing detail keeps the previous one instead of overwriting it with null; with
				// none at all there is nothing to show.
				if (tempDetail != null) {
					detail = tempDetail;
				}
				// The lists are cleared even when the response lacked buyCarInfo, so such a reply
				// empties every choice while keeping the old detail.
				cityList.clear();
				paymentList.clear();
				giftList.clear();
				if (tempCityList != null) {
					cityList.addAll(tempCityList);
				}
				if (tempPaymentList != null) {
					paymentList.addAll(tempPaymentList);
				}
				if (tempGiftList != null) {
					giftList.addAll(tempGiftList);
				}
				if (detail != null) {
					initView();
				}
			} else if (HTTP_SUBMIT == bean.getUniqueType()) {
				// Storing the token means the next opening of this screen hides the code row and
				// prefills the name and phone.
				PreferUtils.getInstance().storeToken(
						(String) bean.getOtherData().get("token"));
				MyPrefer.getInstance().savePhone(
						(String) bean.getOtherData().get("phone"));
				MyPrefer.getInstance().saveName(
						(String) bean.getOtherData().get("name"));
				Intent intent = new Intent(NewTeMaiMaiActivity.this,
						TeMaiPayActivity.class);
				intent.putExtra("extra_first", (String) bean
						.getOtherData().get("orderId"));
				startActivity(intent);
				// Finishing removes the filled form, so Back from payment does not return to it.
				finish();
			} else {
				String msg = (String) bean.getOtherData().get("msg");
				if (!StringUtils.isNull(msg)) {
					UIUtils.showToast(msg);
				}
				// Starts the countdown. The first message drops it to 59 at once, and each message
				// 2 schedules another decrement one second later. The button shows 58, 57 and so
				// on, and is enabled again when the count reaches 0, about 59 seconds after the
				// code response.
				currentTime = 60;
				canUse = false;
				handler.sendEmptyMessage(1);
			}
		}

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);

		}
	};

	/**
	 * A no-argument Handler runs on the thread that created it, here the UI thread, so it can
	 * update codeBtn directly.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				currentTime--;
				if (currentTime == 0) {
					canUse = true;
					codeBtn.setEnabled(true);
					codeBtn.setText(R.string.temai_mai_get_yanzhenma);
				} else {
					String codeText = String.format(
							getString(R.string.reset_code), currentTime);
					codeBtn.setText(codeText);
					codeBtn.setEnabled(false);
					sendEmptyMessage(2);
				}
			} else if (msg.what == 2) {
				// Message 2 only adds the one-second delay before the next message 1 tick.
				sendEmptyMessageDelayed(1, 1000);
			}
		}

	};

	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog dialog = null;
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The item labels are taken from paymentList when the dialog is built, and the index
			// of the chosen item is looked up in paymentList.
			String[] array = paymentList
					.toArray(new String[paymentList.size()]);
			builder.setItems(array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					currentPayment = paymentList.get(which);
					tvPayment.setText(currentPayment);
				}
			});
			// The positive button, labelled cancel, only dismisses the dialog without changing the
			// choice.
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			// Places the dialog at the bottom of the screen with its own window animation.
			Window w = dialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			w.setWindowAnimations(R.style.dialogWindowAnim);
			w.setAttributes(lp);
		} else {
			dialog = super.onCreateDialog(id, b);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A city is applied only on RESULT_OK with a non-null City extra; tvCity is set in
		// initView.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				City temp = (City) data.getSerializableExtra("extra_first");
				if (temp != null) {
					currentCity = temp;
					tvCity.setText(currentCity.cityName);
				}
			}
		} else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The gift comes back as a plain string extra, and a null result leaves the
				// current gift as it is.
				String temp = data.getStringExtra("extra_first");
				if (temp != null) {
					currentGift = temp;
					tvGift.setText(currentGift);
				}
			}
		}
	}
}
