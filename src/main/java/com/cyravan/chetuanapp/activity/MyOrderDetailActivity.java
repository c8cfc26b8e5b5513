/*
 * Shows one order's details: onCreate takes the Order passed under "extra_first" and getData
 * requests that order's details by orderId. The task callback then parses the "dataList" object
 * into an OrderDetail. The parsed detail and the coupon fields travel from the parsing step to
 * onHttpExecuteSuccess inside the bean's other-data map, keyed "detail", "couponType" and
 * "couponContent". The success step fills the views, works out the price totals and appends one
 * timeline row per status message.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Order;
import com.cyravan.chetuanapp.model.OrderDetail;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单 - 详情
 * 
 */
public class MyOrderDetailActivity extends TopActivity {
	
	/**
	 * Set once from the intent in onCreate; only its orderId is used here, to build the request.
	 */
	private Order order = null;
	/**
	 * Stays null until a successful response carries a parsed detail.
	 */
	private OrderDetail detail = null;
	
	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				// Here "dataList" is one object, not an array; when it is absent no "detail" key
				// is stored, so the success step reads null and fills nothing.
				JSONObject jsonObj = bean.getResponseJson().optJSONObject("dataList");
				if (jsonObj != null) {
					OrderDetail tempDetail = new OrderDetail();
					tempDetail.orderId = JsonUtils.getString(jsonObj, "orderId");
					tempDetail.createTime = JsonUtils.getString(jsonObj, "createTime");
					tempDetail.payTime = JsonUtils.getString(jsonObj, "payTime");
					tempDetail.payType = JsonUtils.getString(jsonObj, "payType");
					tempDetail.orderState = JsonUtils.getInt(jsonObj, "orderState");
					tempDetail.photo = JsonUtils.getString(jsonObj, "photo");
					tempDetail.carName = JsonUtils.getString(jsonObj, "carName");
					tempDetail.csPrice = JsonUtils.getString(jsonObj, "csPrice");
					tempDetail.earnestMoney = JsonUtils.getString(jsonObj, "earnestMoney");
					tempDetail.payment = JsonUtils.getString(jsonObj, "payment");
					tempDetail.cityname = JsonUtils.getString(jsonObj, "cityname");
					tempDetail.username = JsonUtils.getString(jsonObj, "username");
					tempDetail.phone = JsonUtils.getString(jsonObj, "phone");
					tempDetail.gift = JsonUtils.getString(jsonObj, "gift");
					
					// Each element of "msgs" becomes one timeline entry, in array order, appended
					// to tempDetail.list, which must already be non-null.
					JSONArray array = jsonObj.optJSONArray("msgs");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							OrderDetail.Msgs msgs = new OrderDetail.Msgs();
							JSONObject json = array.optJSONObject(i);
							msgs.date = JsonUtils.getString(json, "date");
							msgs.statusMsg = JsonUtils.getString(json, "statusMsg");
							tempDetail.list.add(msgs);
						}
					}
					
					//couponType是否有优惠券0-没有优惠券1-现金券2-折扣券
					bean.getOtherData().put("couponType", JsonUtils.getString(jsonObj, "couponType"));
					// The coupon fields are not part of OrderDetail, so they go into the map
					// beside it and are read back in the success step.
					bean.getOtherData().put("couponContent", JsonUtils.getString(jsonObj, "couponContent"));
					bean.getOtherData().put("detail", tempDetail);
				}
			}
			return flag;
		}
		
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			detail = (OrderDetail) bean.getOtherData().get("detail");
			if (detail != null) {
				TextView orderId = (TextView) findViewById(R.id.orderId);
				TextView orderStatus = (TextView) findViewById(R.id.orderStatus);
				ImageView imageView = (ImageView) findViewById(R.id.imageView);
				TextView carName = (TextView) findViewById(R.id.carName);
				TextView temaiPrice = (TextView) findViewById(R.id.temaiPrice);
				TextView coupon = (TextView) findViewById(R.id.coupon);
				TextView yufuPrice = (TextView) findViewById(R.id.yufuPrice);
				TextView remainPrice = (TextView) findViewById(R.id.remainPrice);
				TextView payType = (TextView) findViewById(R.id.payType);
				TextView carLocation = (TextView) findViewById(R.id.carLocation);
				TextView name = (TextView) findViewById(R.id.name);
				// The phone number is written into the view whose id is address_name.
				TextView phone = (TextView) findViewById(R.id.address_name);
				TextView gift = (TextView) findViewById(R.id.gift);
				
				LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
				// The gift row shows only when the gift text is not null or empty according to
				// StringUtils.isNull.
				if (StringUtils.isNull(detail.gift)) {
					findViewById(R.id.giftLayout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.giftLayout).setVisibility(View.VISIBLE);
					gift.setText(detail.gift);
				}
				
				orderId.setText(detail.orderId);
				String[] statusArr = getResources().getStringArray(R.array.order_status);
				// As in the lists: states 0 and 1 are slots 0 and 1, states 3..6 are slots 2..5.
				orderStatus.setText(statusArr[detail.orderState < 3 ? detail.orderState : detail.orderState - 1]);
				
				carName.setText(detail.carName);
				
				String couponType = (String) bean.getOtherData().get("couponType");
				String couponContent = (String) bean.getOtherData().get("couponContent");
				
				// Formats with the default locale's grouping separator, so 125800 prints as
				// "125,800" in an English locale.
				String priceFormat = "%1$,d";
				// csPrice is given in units of 万 (10,000), e.g. "12.58万" becomes 12.58 and then
				// 125800, rounded to whole yuan.
				String temaiPriceStr = detail.csPrice.replace("万", "");
				int price = 0;
				int deposit = 0;//定金
				int couponMoney = 0;
				// The parses run in order, so one failure keeps every later value at 0. A bad
				// csPrice leaves price, deposit and coupon all at 0, while a bad earnestMoney
				// keeps the parsed price.
				try {
					price = Math.round(Float.parseFloat(temaiPriceStr) * 10000);
					deposit = Math.round(Float.parseFloat(detail.earnestMoney));
					// Only a cash coupon (type "1") has a numeric amount, and only that amount is
					// subtracted below.
					if ("1".equals(couponType)) {
						couponMoney = Math.round(Float.parseFloat(couponContent));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				temaiPrice.setText("¥ " + String.format(priceFormat, price));
				yufuPrice.setText("¥ " + String.format(priceFormat, deposit));
				if ("1".equals(couponType)) {
					coupon.setText("¥ " + couponContent);//1-现金券
					// Example: price 125800, coupon "2000" and deposit 5000 give 125800 - 2000 -
					// 5000 = 118800, shown as "¥ 118,800".
					remainPrice.setText("¥ " + String.format(priceFormat, price - couponMoney - deposit));
				} else if ("2".equals(couponType)) {
					// A discount coupon is shown as text with "元" removed, and its value is not
					// taken off the remaining amount.
					coupon.setText("¥ " + couponContent.replace("元", ""));//2-折扣券
					remainPrice.setText("¥ " + String.format(priceFormat, price - deposit));
				} else {
					//0-没有优惠券
					findViewById(R.id.couponType).setVisibility(View.GONE);
					remainPrice.setText("¥ " + String.format(priceFormat, price - deposit));
				}
				
				payType.setText(detail.payment);
				carLocation.setText(detail.cityname);
				name.setText(detail.username);
				phone.setText(detail.phone);
				
				// The first row marks the latest status: its top connector is hidden and its dot
				// is selected at 10dp, while later rows get an unselected 8dp dot.
				if (detail.list != null) {
					for (int i = 0; i < detail.list.size(); i++) {
						View view = LayoutInflater.from(MyOrderDetailActivity.this).inflate(R.layout.my_order_detail_item, null);
						ImageView image = (ImageView) view.findViewById(R.id.imageView);
						TextView textView = (TextView) view.findViewById(R.id.payTime);
						if (i == 0) {
							view.findViewById(R.id.top_line).setVisibility(View.INVISIBLE);
							image.setSelected(true);
							
							int w = UIUtils.dip2px(MyOrderDetailActivity.this, 10);
							image.setLayoutParams(new LinearLayout.LayoutParams(w, w));
						} else {
							image.setSelected(false);
							
							int w = UIUtils.dip2px(MyOrderDetailActivity.this, 8);
							image.setLayoutParams(new LinearLayout.LayoutParams(w, w));
						}
						// Each row reads as the status message, a full-width colon, then the date.
						textView.setText(detail.list.get(i).statusMsg + "：" + detail.list.get(i).date);
						layout.addView(view);
					}
				}
				IImage.displayImage(detail.photo, imageView);
			}
		}
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			// A failed request adds nothing beyond the base handling, so the views keep their
			// layout defaults.
			super.onHttpExecuteFailed(bean, cxt);
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set here because the success callback looks up its views with
		// findViewById.
		setContentView(R.layout.my_order_detail_main);
		
		// Without this extra, no title is set and no request is made, so the screen stays empty.
		order = (Order) getIntent().getSerializableExtra("extra_first");
		if (order != null) {
			setMyTitle(R.string.title_my_order_detail);
			
			getData();
		}
	}
	
	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("orderId", order.orderId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getOrderInfoByOrderId"));
		// The HttpTask is not kept; constructing it is what starts the request, with task
		// receiving the callbacks.
		new HttpTask(bean, task, this, true);
	}
}
