/*
 * Runs the checkout screen for an order whose id arrives as the "extra_first" intent extra.
 * onCreate starts a checkstand request, and its success handler fills the page and then asks for
 * the user's coupons. The coupon handler picks the best coupon automatically, and the user can
 * also pick one in CouponActivity. Pay starts Alipay or WeChat Pay. Either result path calls
 * submit, which reports the payment and, if a coupon is selected, marks it used. The two MyHttp
 * callbacks tell requests apart by the HTTP_* unique type on each bean.
 */
package com.cyravan.chetuanapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.CheApplication;
import com.cyravan.chetuanapp.alipay.PayResult;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Coupon;
import com.cyravan.chetuanapp.model.TeMaiDetail;
import com.cyravan.chetuanapp.util.AliPayUtils;
import com.cyravan.chetuanapp.util.Constants;
import com.cyravan.chetuanapp.util.Utils;
import com.cyravan.chetuanapp.util.WeixinPayUtil;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpConfig;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.DateUtil;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeMaiPayActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Read once from the intent and reused by the checkstand request, both payment calls and
	 * submit.
	 */
	private String orderId = null;

	private View orderDetail = null;

	/**
	 * 1 means Alipay and 2 means WeChat Pay. It is mirrored into detail.payType, which the success
	 * screen uses to label the method.
	 */
	private int currentType = 1;

	/**
	 * Null until the HTTP_GET request succeeds.
	 */
	private TeMaiDetail detail = null;

	private IWXAPI msgApi = null;

	/**
	 * The WeChat payment result comes back as a broadcast rather than a callback. An "extra_first"
	 * code of 0 submits the order, and any other code shows a failure toast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.ACTION_WEIXIN_PAY.equals(action)) {
				// If the extra is missing, the default of 0 is treated the same as success.
				int errCode = intent
						.getIntExtra("extra_first", 0);
				if (errCode == 0) {
					submit();
				} else {
					UIUtils.showToast(R.string.pay_failed);
				}
			}
		}
	};

	/**
	 * Handles the HTTP_GET and HTTP_SUBMIT requests. Coupon requests go through couponTask
	 * instead.
	 */
	private MyHttp task = new MyHttp() {
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag && HTTP_GET == bean.getUniqueType()) {
				JSONObject jsonObj = bean.getResponseJson()
						.optJSONObject("orderInfo");
				if (jsonObj != null) {
					// Set on the background thread. It is read later by the coupon-list query and
					// passed to CouponActivity.
					tbTemaihuiId = JsonUtils.getString(jsonObj, "temaihuiid");
					TeMaiDetail tempDetail = new TeMaiDetail();
					tempDetail.id = JsonUtils.getInt(jsonObj, "id");
					tempDetail.orderId = JsonUtils
							.getString(jsonObj, "orderId");
					tempDetail.earnestMoney = JsonUtils.getString(jsonObj,
							"earnestMoney");
					// The remaining fields come from the nested "orderDetail" object, not from
					// "orderInfo" itself.
					jsonObj = jsonObj.optJSONObject("orderDetail");
					tempDetail.carName = JsonUtils
							.getString(jsonObj, "carName");
					tempDetail.payment = JsonUtils.getString(jsonObj, "payment");
					tempDetail.cityName = JsonUtils.getString(jsonObj,
							"cityName");
					tempDetail.name = JsonUtils.getString(jsonObj, "name");
					tempDetail.phone = JsonUtils.getString(jsonObj, "phone");
					tempDetail.gift = JsonUtils.getString(jsonObj, "gift");
					// otherData carries the parsed detail from the background step to
					// onHttpExecuteSuccess on the callback side.
					bean.getOtherData().put("detail", tempDetail);
				}
			}
			return flag;
		};

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if (HTTP_GET == bean.getUniqueType()) {
				detail = (TeMaiDetail) bean.getOtherData().get("detail");
				// The coupon query needs both tbTemaihuiId, parsed above, and userPhone, set in
				// onCreate, so it is sent only after the order has loaded.
				loadData("{\"phone\": \"" + userPhone + "\", \"tbTemaihuiId\": \"" + tbTemaihuiId + "\"}",
						HTTP_COUPON_LIST);
				initView();
			} else if (HTTP_SUBMIT == bean.getUniqueType()) {
				Intent intent = new Intent(TeMaiPayActivity.this,
						TeMaiPaySuccessActivity.class);
				// detail carries the payType chosen at checkout to TeMaiPaySuccessActivity.
				intent.putExtra("extra_first", detail);
				startActivity(intent);
				finish();
			}
		}

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}

	};

	private final static int HTTP_SUBMIT = 1;

	private final static int HTTP_GET = 2;

	private final static int HTTP_COUPON_LIST = 3;

	private final static int HTTP_COUPON_USE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temai_pay_main);

		// msgApi is kept so that weixinHandler can send the prepared payment request.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");

		setMyTitle(R.string.title_temai_pay);
		orderId = getIntent().getStringExtra("extra_first");
		getData();

		// Assigned after getData starts, and used by coupon requests that are only sent from that
		// request's success callback.
		userPhone = MyPrefer.getInstance().getPhone();

		findViewById(R.id.weixinPay).setSelected(false);
		// Alipay is preselected, to match currentType = 1.
		findViewById(R.id.alipay).setSelected(true);
		currentType = 1;
		
		useCoupon = (LinearLayout) findViewById(R.id.use_coupon);
		useCoupon.setOnClickListener(this);
		
		curCoupon = (LinearLayout) findViewById(R.id.cur_coupon);
		curCoupon.setOnClickListener(this);
		
		curCouponStatus = (TextView) curCoupon.findViewById(R.id.coupon_status);
		
		gotoActivate = (TextView) findViewById(R.id.goto_activate);
		gotoActivate.setText(Html.fromHtml(getString(R.string.goto_activate)));
		
		// Registered for the whole life of the activity and unregistered in onDestroy. This lets
		// the WeChat result reach a screen that is still open.
		IntentFilter filter = new IntentFilter(Constants.ACTION_WEIXIN_PAY);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("orderId", orderId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("myCheckstand"));
		bean.setUniqueType(HTTP_GET);
		new HttpTask(bean, task, this, true, false);
	}

	private void initView() {
		TextView id = (TextView) findViewById(R.id.payId);
		TextView payPrice = (TextView) findViewById(R.id.payPrice);
		TextView carType = (TextView) findViewById(R.id.carType);
		TextView payType = (TextView) findViewById(R.id.payType);
		TextView carLocation = (TextView) findViewById(R.id.carLocation);
		TextView userName = (TextView) findViewById(R.id.userName);
		TextView phone = (TextView) findViewById(R.id.address_name);
		TextView gift = (TextView) findViewById(R.id.gift);

		// The gift row is hidden when there is no gift text.
		if (StringUtils.isNull(detail.gift)) {
			findViewById(R.id.giftLayout).setVisibility(View.GONE);
		}
		id.setText(detail.orderId);
		payPrice.setText(detail.earnestMoney + "元");
		carType.setText(detail.carName);
		payType.setText(detail.payment);
		carLocation.setText(detail.cityName);
		userName.setText(detail.name);
		phone.setText(detail.phone);
		gift.setText(detail.gift);
		// Keeps detail.payType in step with the default choice, even if the user never taps a
		// method.
		detail.payType = currentType;

		// Payment and detail listeners are attached only after detail has loaded, so their onClick
		// branches can use detail. The two coupon listeners are set earlier, in onCreate.
		findViewById(R.id.alipay).setOnClickListener(this);
		findViewById(R.id.weixinPay).setOnClickListener(this);
		findViewById(R.id.button).setOnClickListener(this);
		findViewById(R.id.detailBtn).setOnClickListener(this);
		orderDetail = findViewById(R.id.orderDetail);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (R.id.alipay == vId) {
			findViewById(R.id.weixinPay).setSelected(false);
			v.setSelected(true);
			currentType = 1;
			detail.payType = currentType;
		} else if (R.id.weixinPay == vId) {
			findViewById(R.id.alipay).setSelected(false);
			v.setSelected(true);
			currentType = 2;
			detail.payType = currentType;
		} else if (R.id.button == vId) {
			MobclickAgent.onEvent(CheApplication.getInstance(), "um_event_000003");
			pay();
		} else if (R.id.detailBtn == vId) {
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			// Expands or collapses the order details and flips the arrow image to match.
			if (orderDetail.getVisibility() == View.VISIBLE) {
				imageView.setBackgroundResource(R.drawable.temai_pay_down);
				orderDetail.setVisibility(View.GONE);
			} else {
				imageView.setBackgroundResource(R.drawable.temai_pay_up);
				orderDetail.setVisibility(View.VISIBLE);
			}
		} else if (R.id.use_coupon == vId) {
			// The inner selector is the user's on/off switch. submit also needs useCoupon itself
			// to be selected, which is set only by resetCoupon.
			View selector = v.findViewById(R.id.selector);
			boolean isUse = !selector.isSelected();
			selector.setSelected(isUse);
			if (!isUse) {
				curCoupon.setVisibility(View.GONE);
			} else {
				curCoupon.setVisibility(View.VISIBLE);
			}
		} else if (R.id.cur_coupon == vId) {
			Intent couponIntent = new Intent(this, CouponActivity.class);
			couponIntent.putExtra("showSelector", true);
			couponIntent.putExtra("tbTemaihuiId", tbTemaihuiId);
			// The chosen coupon comes back through onActivityResult.
			startActivityForResult(couponIntent, REQUEST_CHANGE_COUPON);
		}
	}

	public static final int REQUEST_CHANGE_COUPON = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data intent is ignored, so the current coupon stays as it was.
		if (data != null) {
			switch (requestCode) {
			case REQUEST_CHANGE_COUPON:
				Coupon coupon = (Coupon) data.getSerializableExtra("coupon");
				resetCoupon(coupon);
				break;
			}
		}
	}
	
	/**
	 * A null coupon hides the row and deselects useCoupon. Otherwise it shows the coupon and
	 * stores coupon.id under tag_index for submit.
	 */
	private void resetCoupon(Coupon coupon) {
		if (coupon == null) {
			curCoupon.setVisibility(View.GONE);
			useCoupon.setSelected(false);
		} else {
			int moneyOrGift = coupon.money_or_gift;
			// For example, a cash coupon (money_or_gift 1) worth 50 renders as an orange "50"
			// followed by grey "元现金券". A gift coupon shows coupon_gift_money followed by its
			// coupon_gift_gift text.
			String curCouponStr = "<font color='#f87117'>"
					+ (moneyOrGift == 1 ? coupon.coupon_money
							: coupon.coupon_gift_money)
					+ "</font><font color='#999999'>元"
					+ (moneyOrGift == 1 ? "现金券" : coupon.coupon_gift_gift)
					+ "</font>";
			curCouponStatus.setText(Html.fromHtml(curCouponStr));
			
			curCoupon.setVisibility(View.VISIBLE);
			useCoupon.setSelected(true);
			useCoupon.setTag(R.id.tag_index, coupon.id);
		}
	}

	private void pay() {
		if (HttpConfig.getNetworkInfo(this) == "0") {
			UIUtils.showToast("请检查网络连接");
		} else if (currentType == 1) {
			// The Alipay result arrives later as a message on alipayHandler.
			AliPayUtils.pay(this, orderId, detail.carName, detail.carName,
					"0.01", alipayHandler);
		} else {
			if (isWeixinAvailable()) {
				showLoading();
				// The prepay request runs off the main thread. Its PayReq, possibly null, is
				// posted back to weixinHandler.
				new Thread() {
					public void run() {
						PayReq payReq = WeixinPayUtil.getprepayId(orderId,
								detail.carName, detail.carName, "0.01");
						weixinHandler.sendMessage(weixinHandler.obtainMessage(
								1, payReq));
					}
				}.start();
			} else {
				UIUtils.showToast("您还没有安装微信客户端！");
			}
		}
	}

	/**
	 * Checks whether the WeChat client is installed by scanning every installed package for the
	 * name "com.tencent.mm", ignoring case.
	 */
	private boolean isWeixinAvailable() {
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread
	 * and may touch views.
	 */
	private Handler weixinHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoading();
			if (msg.obj == null) {
				UIUtils.showToast(R.string.pay_failed);
			} else {
				PayReq req = (PayReq) msg.obj;
				// sendReq only opens the client. The actual payment outcome reaches this screen
				// through the broadcast receiver.
				logger.e("===>" + msgApi.sendReq(req));
			}
		};
	};

	private Handler alipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// msg.obj holds the raw result string, which PayResult splits into status and info.
			PayResult payResult = new PayResult((String) msg.obj);
			String resultInfo = payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			logger.e("============>resultInfo:" + resultInfo);
			// Only these two status values lead to submit. Every other status shows a failure
			// toast.
			if (TextUtils.equals(resultStatus, "9000")) {
				submit();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				submit();
			} else {
				UIUtils.showToast(R.string.pay_failed);
			}
		};
	};
	
	/**
	 * Reports the payment with currentType. The HTTP_SUBMIT success in task then opens the success
	 * screen and finishes this activity.
	 */
	private void submit(){
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("orderId", orderId);
		bean.putValue("type", currentType);
		bean.initData();
		bean.setUniqueType(HTTP_SUBMIT);
		bean.setBaseUrl(HttpUrlStore.get("paySuccess"));
		new HttpTask(bean, task, this, true);
		
		// Both flags must be set. That means a coupon was loaded or picked, and the user left its
		// selector on. The tag was stored with the coupon in resetCoupon.
		if (useCoupon.isSelected() && useCoupon.findViewById(R.id.selector).isSelected()) {
			int couponId = (Integer) useCoupon.getTag(R.id.tag_index);
			loadData("{\"phone\": \"" + userPhone + 
					"\", \"tbOrderId\": \"" + detail.id + 
					"\", \"tbTemaihuiCouponId\": \"" + couponId + "\"}",
					HTTP_COUPON_USE);
		}
	}
	
	private LinearLayout useCoupon;
	
	private LinearLayout curCoupon;
	
	private TextView curCouponStatus;
	
	private TextView gotoActivate;
	
	private String userPhone;
	
	private String tbTemaihuiId;
	
	/**
	 * Handles the coupon-list and coupon-use requests sent by loadData.
	 */
	private MyHttp couponTask = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			
			switch (bean.getUniqueType()) {
			case HTTP_COUPON_LIST:
				JSONArray dataList = JsonUtils.getJSONArray(bean.getResponseJson(), "dataList");
				int size = dataList.length();
				if (0 == size) {
					// This text is set first, then resetCoupon(null) hides the row that holds it.
					curCouponStatus.setText("您暂无可使用的优惠券");
					resetCoupon(null);
				} else {
					int maxPrice = 0;
					long maxEndTime = 0;
					int moneyOrGift = 0;
					Coupon selectedCoupon = null;
					// Pick the highest-value cash coupon, otherwise the highest-value gift coupon;
					// on equal value the one ending later wins.
					try {
						for (int i = 0; i < size; i++) {
							Coupon coupon = new Coupon(JsonUtils.getJSONObject(dataList, i));
							// end_date is expected in "yyyy.MM.dd" form, and midnight is appended
							// before parsing. One unparsable date stops the whole selection, so
							// the coupon row stays as it was.
							long endTime = DateUtil.convertStringToDate("yyyy.MM.dd HH:mm:ss", coupon.end_date + " 00:00:00").getTime();
							// Once a cash coupon is chosen, gift coupons are skipped. The first
							// cash coupon replaces any gift coupon, whatever its value. For
							// example, gift 100, then cash 20, then cash 20 with a later end
							// selects the last one. Coupons whose money_or_gift is neither 1 nor 2
							// are never chosen.
							if (coupon.money_or_gift == 1 &&
									(moneyOrGift != 1 || coupon.coupon_money > maxPrice ||
									(coupon.coupon_money == maxPrice && endTime > maxEndTime))) {
								maxPrice = coupon.coupon_money;
								maxEndTime = endTime;
								selectedCoupon = coupon;
								moneyOrGift = 1;
							} else if (moneyOrGift != 1 &&
									coupon.money_or_gift == 2 &&
									(coupon.coupon_gift_money > maxPrice ||
									(coupon.coupon_gift_money == maxPrice && endTime > maxEndTime))) {
								maxPrice = coupon.coupon_gift_money;
								maxEndTime = endTime;
								selectedCoupon = coupon;
								moneyOrGift = 2;
							}
						}
					
						// If no coupon qualified, selectedCoupon is still null, and the row is
						// hidden.
						resetCoupon(selectedCoupon);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				break;
			case HTTP_COUPON_USE:
				// Marking the coupon used also closes this screen.
				finish();
				break;
			case HTTP_SUBMIT:
				finish();
				break;
			}
		}

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			// Only a failed coupon-use request shows the server's "msg" text.
			if (bean.getUniqueType() == HTTP_COUPON_USE) {
				Toast.makeText(TeMaiPayActivity.this, 
						JsonUtils.getString(bean.getResponseJson(), "msg"), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * The JSON text is Base64-encoded and sent as the "data" query parameter. For a type other
	 * than these two, no base URL is set.
	 */
	private void loadData(String data, int type) {
		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		switch (type) {
		case HTTP_COUPON_LIST:
			bean.setBaseUrl(HttpUrlStore.get("queryByPhoneTbTemaihuiId") + "?data=" + Utils.getBASE64(data));
			break;
		case HTTP_COUPON_USE:
			bean.setBaseUrl(HttpUrlStore.get("updateCoupon") + "?data=" + Utils.getBASE64(data));
			break;
		}
		new HttpTask(bean, couponTask, this);
	}
}
