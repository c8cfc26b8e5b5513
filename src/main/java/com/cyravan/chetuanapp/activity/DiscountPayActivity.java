/*
 * Collects a plate number and a service cost, takes half off as a discount, and pays the rest
 * through Alipay or WeChat Pay. Pressing pay first creates an order on the server through pay_xp.
 * The payment SDK is then started with the returned order id. A successful payment is reported
 * through modify_xp, after which the 4S stub id is shown. The pay button's tag_bool acts as a busy
 * flag: getOrderInfo sets it false and the failure and completion paths set it back to true.
 * WeChat results come back as a broadcast that is registered in onCreate and unregistered in
 * onDestroy.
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
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.alipay.PayResult;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.DiscountPay;
import com.cyravan.chetuanapp.util.AliPayUtils;
import com.cyravan.chetuanapp.util.Constants;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.util.WeixinPayUtil;
import com.cyravan.chetuanapp.widget.ConfirmDialog;
import com.cn.cyravan.R;
import com.google.gson.JsonObject;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpConfig;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class DiscountPayActivity extends TopActivity implements
		View.OnClickListener {

	/**
	 * The chosen payment method. getOrderInfo sends it as pay_type, with 0 for alipay and 1 for
	 * wxpay.
	 */
	enum PayType {
		alipay, wxpay
	}

	/**
	 * Tags for the two requests, set as the bean's uniqueType so myHttp can tell the responses
	 * apart.
	 */
	private static final int HTTP_CREATE_ORDER = 0;
	private static final int HTTP_MODIFY_ORDER = 1;

	private String plateNumberStr = "";
	private EditText plateNumber, serviceCost;
	private TextView discountValue, realPay, pay;
	private ConfirmDialog createOrderDialog, saveOrderDialog;
	/**
	 * Whole-number amounts kept in step by resetMoney. For example, 99 gives a discount of 49 and
	 * a real pay of 50.
	 */
	private int serviceCostMoney, discountMoney, realPayMoney;
	/**
	 * Order returned by the create request. pay(), updateOrderInfo and show4sCheckToken all read
	 * it, and it is cleared once the order has been modified.
	 */
	private DiscountPay curPayInfo;
	private LinearLayout alipay, wxpay;
	private PayType curPayType = PayType.alipay;

	/**
	 * Gets the WeChat Pay result. extra_first holds the error code, where 0 marks success and
	 * leads to the order update; any other code frees the button and shows a failure toast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.ACTION_WEIXIN_PAY.equals(action)) {
				int errCode = intent.getIntExtra("extra_first", 0);
				if (errCode == 0) {
					updateOrderInfo();
					pay.setTag(R.id.tag_bool, true);
				} else {
					pay.setTag(R.id.tag_bool, true);
					UIUtils.showToast(R.string.pay_failed);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_pay);

		// 注册微信
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// 注册微信支付完成后会发送广播到本APP
		IntentFilter filter = new IntentFilter(Constants.ACTION_WEIXIN_PAY);
		registerReceiver(receiver, filter);

		setMyTitle(R.string.discount_pay);
		plateNumber = (EditText) findViewById(R.id.plate_number);
		plateNumber.addTextChangedListener(new TextWatcher() {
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
				// Keeps the plate text in a field so that resetPayBt and getOrderInfo can use it
				// without reading the view.
				plateNumberStr = plateNumber.getText().toString();
				resetPayBt();
			}
		});
		serviceCost = (EditText) findViewById(R.id.service_cost);
		// On focus, puts the caret after the existing text so the user can go on typing the
		// amount.
		serviceCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					CharSequence charSequence = serviceCost.getText();
					if (charSequence instanceof Spannable) {
						Spannable spanText = (Spannable) charSequence;
						Selection.setSelection(spanText, charSequence.length());
					}
				}
			}
		});
		serviceCost.addTextChangedListener(new TextWatcher() {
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
				// Recomputes the discount and the real pay on every edit of the cost.
				resetMoney();
			}
		});
		discountValue = (TextView) findViewById(R.id.discount_value);
		realPay = (TextView) findViewById(R.id.real_pay);
		alipay = (LinearLayout) findViewById(R.id.alipay);
		alipay.setOnClickListener(this);
		wxpay = (LinearLayout) findViewById(R.id.wxpay);
		wxpay.setOnClickListener(this);

		pay = (TextView) findViewById(R.id.pay);
		pay.setOnClickListener(this);
		pay.setTag(R.id.tag_bool, true);
		createOrderDialog = new ConfirmDialog(this);
		createOrderDialog.setSubmitText("重试");
		createOrderDialog
				.setOnSubmitListener(new ConfirmDialog.OnSubmitListener() {
					@Override
					public void onSubmit(int uniqueType) {
						getOrderInfo();
						createOrderDialog.dismiss();
					}
				});
		saveOrderDialog = new ConfirmDialog(this);
		saveOrderDialog.setSubmitText("重试");
		saveOrderDialog
				.setOnSubmitListener(new ConfirmDialog.OnSubmitListener() {
					@Override
					public void onSubmit(int uniqueType) {
						updateOrderInfo();
						saveOrderDialog.dismiss();
					}
				});

		resetPayType();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Parses the cost and derives the discount and the real pay from it, then updates the labels
	 * and the button.
	 */
	private void resetMoney() {
		String serviceMoney = serviceCost.getText().toString();
		serviceCostMoney = 0;
		if (!serviceMoney.equals("")) {
			try {
				serviceCostMoney = Integer.parseInt(serviceMoney);
			} catch (Exception e) {
				// Clearing the field fires afterTextChanged again, so resetMoney runs once more
				// with an empty string and every amount becomes 0.
				serviceCost.setText("");
			}
		}
		if (!serviceMoney.equals("") && serviceCostMoney != 0) {
			// The product is truncated to int, so an odd cost gives the extra unit to the payer.
			// For example, 7 gives a discount of 3 and a real pay of 4.
			discountMoney = (int) (serviceCostMoney * 0.5f);
			realPayMoney = serviceCostMoney - discountMoney;
		} else {
			discountMoney = 0;
			realPayMoney = 0;
		}

		discountValue.setText(String.format("- ¥%1$d", discountMoney));
		realPay.setText(String.format("¥%1$d", realPayMoney));
		resetPayBt();
	}

	private void resetPayBt() {
		// The button is enabled only when there is a nonzero amount to pay and the plate number is
		// not empty.
		pay.setEnabled(realPayMoney != 0 && !"".equals(plateNumberStr));
	}

	private void resetPayType() {
		alipay.findViewById(R.id.selector).setSelected(
				curPayType == PayType.alipay);
		wxpay.findViewById(R.id.selector).setSelected(
				curPayType == PayType.wxpay);
	}

	private void getOrderInfo() {
		// Checks that the three amounts still add up before any of them is sent.
		if (serviceCostMoney != discountMoney + realPayMoney) {
			Toast.makeText(this, "订单信息有误", Toast.LENGTH_LONG).show();
		} else {
			showLoading();
			// Marks a payment as in progress, so onClick ignores further taps until a result path
			// clears the flag.
			pay.setTag(R.id.tag_bool, false);
			JsonObject data = new JsonObject();
			data.addProperty("phone", MyPrefer.getInstance().getPhone());
			data.addProperty("plate_number", plateNumberStr);
			data.addProperty("service_cost", String.valueOf(serviceCostMoney));
			data.addProperty("discount", String.valueOf(discountMoney));
			data.addProperty("pay_value", String.valueOf(realPayMoney));
			data.addProperty("pay_type", String.valueOf(curPayType == PayType.alipay ? 0 : 1));
			// The JSON is Base64-encoded and ends up in the data query parameter that loadData
			// builds.
			loadData(HttpUrlStore.get("pay_xp"), Base64.encodeUTF8(data.toString()),
					HTTP_CREATE_ORDER);
		}
	}

	private void updateOrderInfo() {
		showLoading();
		// The request body is built by string concatenation and needs curPayInfo to be set. It is
		// called after a successful payment and again by the retry dialog.
		loadData(HttpUrlStore.get("modify_xp"), Base64.encodeUTF8("{'id': '"
				+ curPayInfo.id + "'}"), HTTP_MODIFY_ORDER);
	}

	/**
	 * Shows the stub id in a dialog that has no cancel button and does not close on an outside
	 * tap.
	 */
	private void show4sCheckToken() {
		// A dialog of its own, so saveOrderDialog keeps its retry for a later payment.
		final ConfirmDialog checkTokenDialog = new ConfirmDialog(this);
		checkTokenDialog.hideCancle();
		checkTokenDialog.setSubmitText("确定");
		checkTokenDialog.setOutsideCancleable(false);
		checkTokenDialog
				.setOnSubmitListener(new ConfirmDialog.OnSubmitListener() {
					@Override
					public void onSubmit(int uniqueType) {
						checkTokenDialog.dismiss();
					}
				});
		checkTokenDialog
				.show(Html
						.fromHtml("请将以下存根交给4s店:<br/><br/><big><font color='#ff490d'>"
								+ curPayInfo.ssss_check_id + "</font></big>"),
						0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			// The tag acts as the busy flag, so a second tap cannot start a second order.
			if ((Boolean) pay.getTag(R.id.tag_bool)) {
				getOrderInfo();
			}
			break;
		case R.id.alipay:
			if (curPayType != PayType.alipay) {
				curPayType = PayType.alipay;
				resetPayType();
			}
			break;
		case R.id.wxpay:
			if (curPayType != PayType.wxpay) {
				curPayType = PayType.wxpay;
				resetPayType();
			}
			break;
		}
	}

	private void pay() {
		// A network state of "0" means there is no connection. The flag is reset so the user can
		// try again.
		if ("0".equals(HttpConfig.getNetworkInfo(this))) {
			pay.setTag(R.id.tag_bool, true);
			UIUtils.showToast("请检查网络连接");
		} else if (curPayType == PayType.alipay) {
			// alipayHandler receives the Alipay result as a string in msg.obj.
			AliPayUtils.pay(this, curPayInfo.orderid, "4S店优惠支付",
					"4S店优惠支付", realPayMoney + "", alipayHandler);
		} else {
			if (isWeixinAvailable()) {
				showLoading();
				// The prepay request runs on a worker thread, and its PayReq, which may be null,
				// is posted to weixinHandler.
				new Thread() {
					@Override
					public void run() {
						PayReq req = WeixinPayUtil.getprepayId(
								curPayInfo.orderid, "4S店优惠支付", "4S店优惠支付",
								realPayMoney + "");
						weixinHandler
								.sendMessage(weixinHandler.obtainMessage(1,
										req));
					}
				}.start();
			} else {
				pay.setTag(R.id.tag_bool, true);
				UIUtils.showToast("您还没有安装微信客户端！");
			}
		}
	}

	/** 微信API */
	private IWXAPI msgApi = null;
	/**
	 * Runs on the main thread. A null request counts as a failure; otherwise the request is sent
	 * to the WeChat app, and the outcome comes back through the broadcast receiver.
	 */
	private Handler weixinHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoading();
			if (msg.obj == null) {
				pay.setTag(R.id.tag_bool, true);
				UIUtils.showToast(R.string.pay_failed);
			} else {
				PayReq req = (PayReq) msg.obj;
				msgApi.sendReq(req);
			}
		};
	};

	/** 阿里支付Handler */
	private Handler alipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PayResult payResult = new PayResult((String) msg.obj);

			// 支付结果确认
			String resultInfo = payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			logger.e("============>resultInfo:" + resultInfo);

			// Either of these two status codes counts as paid and leads to the order update; any
			// other code frees the button.
			if (TextUtils.equals(resultStatus, "9000")
					|| TextUtils.equals(resultStatus, "8000")) {
				updateOrderInfo();
			} else {
				pay.setTag(R.id.tag_bool, true);
				UIUtils.showToast(R.string.pay_failed);
			}

		};
	};

	/**
	 * Scans every installed package for the WeChat package name, ignoring case.
	 */
	private boolean isWeixinAvailable() {
		final PackageManager packageManager = getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase("com.tencent.mm")) {
				return true;
			}
		}
		return false;
	}

	/** http */
	private void loadData(String url, String data, int uniqueType) {
		MyHttpBean httpBean = new MyHttpBean();
		httpBean.setUniqueType(uniqueType);
		httpBean.setIsGsonUsed(true);
		// The encoded data goes into the URL as a query parameter.
		httpBean.setBaseUrl(url + "?data=" + data);
		// The response is routed to myHttp's callbacks by the uniqueType set above.
		new HttpTask(httpBean, myHttp, this);
	}

	MyHttp myHttp = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		};

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			dismissLoading();
			try {
				switch (bean.getUniqueType()) {
				case HTTP_CREATE_ORDER:
					// A null model and a parse exception both lead to the same retry dialog for
					// creating the order.
					curPayInfo = ModelUtil.jsonToModel(
							bean.getResponseGson(), DiscountPay.class);
					if (curPayInfo != null) {
						pay();
					} else {
						pay.setTag(R.id.tag_bool, true);
						createOrderDialog.show("订单创建失败", 0);
					}
					break;
				case HTTP_MODIFY_ORDER:
					dismissLoading();
					pay.setTag(R.id.tag_bool, true);
					show4sCheckToken();
					// Cleared so that the next payment starts from a new order.
					curPayInfo = null;
					break;
				}
			} catch (Exception e) {
				logger.xiyuan(e);
				if (bean.getUniqueType() == HTTP_CREATE_ORDER) {
					pay.setTag(R.id.tag_bool, true);
					createOrderDialog.show("订单创建失败", 0);
				}
			}
		};

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			dismissLoading();
			if (bean.getUniqueType() == HTTP_CREATE_ORDER) {
				pay.setTag(R.id.tag_bool, true);
				createOrderDialog.show("订单创建失败", 0);
			} else {
				// The retry calls updateOrderInfo again, which relies on curPayInfo still holding
				// the paid order.
				saveOrderDialog.show("订单保存失败", 0);
			}
		};
	};
}
