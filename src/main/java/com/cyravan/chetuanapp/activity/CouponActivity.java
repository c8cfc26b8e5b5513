/*
 * Shows the user's coupons in a pull-to-refresh list, either as a full page where each coupon has
 * a use button or, when the showSelector extra is true, as a picker that hands the chosen coupon
 * back. loadData builds each request and sends it through HttpTask with the shared task callback.
 * The responses land in onHttpExecuteSuccess, which fills couponDatas, switches between the list
 * and the empty view, and sets the pull mode from nextPageURL. The list's tag_bool tag is a busy
 * flag shared by the refresh listener and the success handler. A successful activation by code
 * reloads the list.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Coupon;
import com.cyravan.chetuanapp.util.Utils;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends TopActivity implements OnClickListener {

	/**
	 * Request kinds, stored as the bean's unique type so onHttpExecuteSuccess can tell which call
	 * answered: 0 replaces the list, 1 appends the next page, 2 activates a code.
	 */
	private static final int HTTP_COUPON_REFRESH = 0;

	private static final int HTTP_COUPON_MORE = 1;

	private static final int HTTP_COUPON_ACTIVATE = 2;

	/** 没有优惠券时的界面 */
	private LinearLayout noCoupon;

	/** 警告语句 */
	private View warning;

	/** 优惠券列表 */
	private PullToRefreshListView couponLv;

	/** 优惠券激活id */
	private EditText activationCode;

	/** 激活按钮 */
	private TextView activate;

	/** 当前界面是仅用于选择优惠券，为false时为完整界面 */
	private boolean showSelector;

	/** 使用优惠券的特卖id */
	private String tbTemaihuiId;

	/** 优惠券列表数据 */
	private List<Coupon> couponDatas;

	/** 优惠券列表的数据适配器 */
	private CouponAdapter couponAdapter;

	/** 下一页地址 */
	private String nextPageUrl;

	/** 待激活用户手机号 */
	private String userPhone;

	/** 当前选中的优惠券序号 */
	private int curSelectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon);
		setMyTitle(R.string.my_coupon);

		// Both extras are optional: a missing showSelector gives the full page, and a missing
		// tbTemaihuiId becomes an empty string so it can be pasted into the refresh JSON without
		// printing null.
		showSelector = getIntent().getBooleanExtra("showSelector", false);
		tbTemaihuiId = getIntent().getStringExtra("tbTemaihuiId");
		tbTemaihuiId = tbTemaihuiId == null ? "" : tbTemaihuiId;
		userPhone = MyPrefer.getInstance().getPhone();

		noCoupon = (LinearLayout) findViewById(R.id.no_coupon);
		warning = findViewById(R.id.warning);
		couponDatas = new ArrayList<Coupon>();
		couponAdapter = new CouponAdapter(this, couponDatas);
		couponLv = (PullToRefreshListView) findViewById(R.id.coupon_list);
		couponLv.setAdapter(couponAdapter);
		couponLv.setMode(Mode.PULL_FROM_START);
		// tag_bool starts true, meaning no load is in flight; setRefreshing below fires the
		// refresh listener, which performs the first load.
		couponLv.setTag(R.id.tag_bool, true);
		couponLv.setOnRefreshListener(couponRefreshListener);
		couponLv.setRefreshing();
		activationCode = (EditText) findViewById(R.id.activation_code);
		activate = (TextView) findViewById(R.id.activate);
		activate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activate:
			String couponCode = activationCode.getText().toString();
			if (StringUtils.isNull(couponCode)) {
				Toast.makeText(this, getString(R.string.coupon_hint_activation),
						Toast.LENGTH_LONG).show();
			} else {
				// The code is escaped and quoted by JSONObject.quote, while the phone is placed
				// between literal quotes; tbTemaihuiId is always sent empty for activation.
				loadData("{\"couponCode\": " + JSONObject.quote(couponCode)
						+ ", \"phone\": \"" + userPhone
						+ "\", \"tbTemaihuiId\": \"\"}", HTTP_COUPON_ACTIVATE);
			}
			break;
		// Only reached on the full page: the coupon id stored under tag_str by the adapter is
		// broadcast so the sale list can refresh, and the activity finishes with result code 200
		// and USE_COUPON set.
		case R.id.coupon_use:
			Intent intent = new Intent("android.intent.action.REFRESH_TEMAILIST");
			intent.putExtra("couponId", (Integer) v.getTag(R.id.tag_str));
			sendBroadcast(intent);
			Intent resultIntent = new Intent();
			resultIntent.putExtra("USE_COUPON", true);
			setResult(200, resultIntent);
			finish();
			break;
		case R.id.coupon_item:
			// A tap on the selected row clears the choice to -1 and a tap on any other row selects
			// it. onBackPressed then returns the choice, or, after a clear, leaves with no result.
			if (showSelector) {
				int position = (Integer) v.getTag(R.id.tag_index);
				if (curSelectedIndex == position) {
					curSelectedIndex = -1;
					couponAdapter.notifyDataSetChanged();
				} else {
					curSelectedIndex = position;
					couponAdapter.notifyDataSetChanged();
				}
				onBackPressed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Only an index inside the current list is returned, as the coupon extra with
		// RESULT_CANCELED; any other index falls through to the default back handling.
		if (curSelectedIndex > -1 && curSelectedIndex < couponDatas.size()) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("coupon", couponDatas.get(curSelectedIndex));
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private MyHttp task = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			switch (bean.getUniqueType()) {
			case HTTP_COUPON_REFRESH:
			case HTTP_COUPON_MORE:

				// A refresh starts from an empty list; a more page adds to what is already there.
				if (bean.getUniqueType() == HTTP_COUPON_REFRESH) {
					couponDatas.clear();
				}

				JSONArray dataList = JsonUtils.getJSONArray(
						bean.getResponseJson(), "dataList");
				int size = dataList.length();
				// An empty "more" page keeps the coupons already shown.
				if (size > 0 || !couponDatas.isEmpty()) {
					for (int i = 0; i < size; i++) {
						couponDatas.add(new Coupon(JsonUtils.getJSONObject(
								dataList, i)));
					}
					couponAdapter.notifyDataSetChanged();
					noCoupon.setVisibility(View.GONE);
					warning.setVisibility(View.VISIBLE);
					// A selection past the end of the list, or none, becomes the first coupon.
					if (curSelectedIndex == -1 || curSelectedIndex >= couponDatas.size()) {
						// For example, with 5 coupons loaded and a previous choice of 7, the
						// choice becomes 0.
						curSelectedIndex = 0;
					}
				} else {
					// Reached only when a refresh returns nothing: the empty view replaces the
					// warning and no coupon stays selected.
					couponAdapter.notifyDataSetChanged();
					noCoupon.setVisibility(View.VISIBLE);
					warning.setVisibility(View.GONE);
					curSelectedIndex = -1;
				}

				// Marks the list idle so the next pull can start a load, then ends the refresh
				// animation. With a nextPageURL the list also allows pulling from the end; without
				// one it only refreshes from the start.
				couponLv.setTag(R.id.tag_bool, true);
				couponLv.onRefreshComplete();
				nextPageUrl = JsonUtils.getString(bean.getResponseJson(),
						"nextPageURL");
				if (!StringUtils.isNull(nextPageUrl)) {
					couponLv.setMode(Mode.BOTH);
				} else {
					couponLv.setMode(Mode.PULL_FROM_START);
				}
				break;
			case HTTP_COUPON_ACTIVATE:
				// For activation, dataList is read as an object holding flag and msg; flag "1"
				// means success, and the server's msg is shown in both cases.
				JSONObject jsonObject = JsonUtils.getJSONObject(
						bean.getResponseJson(), "dataList");
				String flag = JsonUtils.getString(jsonObject, "flag");
				String msg = JsonUtils.getString(jsonObject, "msg");
				if ("1".equals(flag)) {
					Toast.makeText(CouponActivity.this, msg, Toast.LENGTH_LONG)
							.show();
					activationCode.setText("");
					// Reloads the first page after a successful activation; unlike a pull refresh,
					// this sends an empty tbTemaihuiId.
					loadData("{\"phone\": \"" + userPhone
							+ "\", \"tbTemaihuiId\": \"\"}", HTTP_COUPON_REFRESH);
				} else {
					Toast.makeText(CouponActivity.this, msg, Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * 优惠券刷新/加载更多的监听器
	 */
	private OnRefreshListener<ListView> couponRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// When idle, the flag is set busy and a request starts. A pull that arrives while busy
			// only resets the flag and closes the animation, and the pending request keeps
			// running.
			boolean flag = (Boolean) couponLv.getTag(R.id.tag_bool);
			if (flag) {
				couponLv.setTag(R.id.tag_bool, false);
				// A pull from the end asks for the next page, or just ends the refresh if no
				// nextPageUrl is known; any other pull reloads the first page for this sale id.
				if (couponLv.getCurrentMode() == Mode.PULL_FROM_END) {
					if (StringUtils.isNull(nextPageUrl)) {
						couponLv.setTag(R.id.tag_bool, true);
						couponLv.onRefreshComplete();
					} else {
						loadData("", HTTP_COUPON_MORE);
					}
				} else {
					loadData("{\"phone\": \"" + userPhone
							+ "\", \"tbTemaihuiId\": \""
							+ tbTemaihuiId
							+ "\""
							+ "}", HTTP_COUPON_REFRESH);
				}
			} else {
				couponLv.setTag(R.id.tag_bool, true);
				couponLv.onRefreshComplete();
			}

		}
	};

	/**
	 * 加载数据
	 * 
	 * @param data
	 *            ：上传的json数据(BASE64)
	 * @param type
	 *            ：type为0时不追加,type为1时追加到listview中
	 */
	private void loadData(String data, int type) {

		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		// Refresh and activate URLs are the stored endpoint with the JSON Base64-encoded as the
		// data query parameter; a more request uses nextPageUrl as is and ignores data.
		switch (type) {
		case HTTP_COUPON_REFRESH:
			bean.setBaseUrl(HttpUrlStore.get("queryByPhoneTbTemaihuiId") + "?"
					+ "data=" + Utils.getBASE64(data));
			break;
		case HTTP_COUPON_MORE:
			bean.setBaseUrl(nextPageUrl);
			break;
		case HTTP_COUPON_ACTIVATE:
			bean.setBaseUrl(HttpUrlStore.get("queryAndEnableByCouponCode")
					+ "?" + "data=" + Utils.getBASE64(data));
			break;
		}
		new HttpTask(bean, task, this);
	}

	/**
	 * 优惠券列表的数据适配器
	 */
	class CouponAdapter extends IAdapter<List<Coupon>> {

		public CouponAdapter(Context cxt, List<Coupon> datas) {
			super(cxt, null, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Coupon item = (Coupon) getItem(position);
			// New rows are inflated once and their views kept in a ViewHolder; the activity
			// listens for clicks on the row and on the use button, so taps reach onClick.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.coupon_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.marginTop = convertView.findViewById(R.id.margin_top);
				viewHolder.marginBottom = convertView
						.findViewById(R.id.margin_bottom);
				viewHolder.couponItem = (LinearLayout) convertView
						.findViewById(R.id.coupon_item);
				viewHolder.couponItem.setOnClickListener((OnClickListener) context);
				viewHolder.selector = (ImageView) convertView
						.findViewById(R.id.selector);
				viewHolder.couponDetail = (LinearLayout) convertView
						.findViewById(R.id.coupon_detail);
				viewHolder.couponValue = (TextView) convertView
						.findViewById(R.id.coupon_value);
				viewHolder.couponType = (TextView) convertView
						.findViewById(R.id.coupon_type);
				viewHolder.couponPeriod = (TextView) convertView
						.findViewById(R.id.coupon_period);
				viewHolder.couponUse = (TextView) convertView
						.findViewById(R.id.coupon_use);
				viewHolder.couponUse.setOnClickListener((OnClickListener) context);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the first row shows the top spacer and only the last row the bottom one. With a
			// single coupon, position 0 takes the first branch, so its bottom spacer stays hidden.
			if (position == 0) {
				viewHolder.marginTop.setVisibility(View.VISIBLE);
				viewHolder.marginBottom.setVisibility(View.GONE);
			} else if (position == (getCount() - 1)) {
				viewHolder.marginTop.setVisibility(View.GONE);
				viewHolder.marginBottom.setVisibility(View.VISIBLE);
			} else {
				viewHolder.marginTop.setVisibility(View.GONE);
				viewHolder.marginBottom.setVisibility(View.GONE);
			}

			// 优惠券/礼品的金额
			if (item.money_or_gift == 1) {
				int money = item.coupon_money;
				viewHolder.couponValue.setText(money + "");
				viewHolder.couponType.setText("现金券");
			} else {
				int money = item.coupon_gift_money;
				viewHolder.couponValue.setText(money + "");
				viewHolder.couponType.setText(item.coupon_gift_gift);
			}
			// 优惠券有效期
			String periodStart = item.start_date;
			String periodEnd = item.end_date;
			// Dashes in both dates become dots, so a date stored as YYYY-MM-DD shows as
			// YYYY.MM.DD.
			viewHolder.couponPeriod.setText("有效期："
					+ periodStart.replaceAll("-", ".") + "-"
					+ periodEnd.replaceAll("-", "."));

			// 若设置为仅供选择，则显示选择框，隐藏使用按钮
			if (showSelector) {
				// The position is stored on the row for onClick to read. The selector is marked
				// only on curSelectedIndex, so notifyDataSetChanged redraws the choice.
				viewHolder.couponItem.setTag(R.id.tag_index, position);
				viewHolder.selector.setVisibility(View.VISIBLE);
				viewHolder.couponUse.setVisibility(View.GONE);
				if (curSelectedIndex == position) {
					viewHolder.selector.setSelected(true);
				} else {
					viewHolder.selector.setSelected(false);
				}
			} else {
				// onClick reads this id back from tag_str as an Integer.
				viewHolder.couponUse.setTag(R.id.tag_str, item.id);
				viewHolder.selector.setVisibility(View.GONE);
				viewHolder.couponUse.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			public View marginTop;
			public View marginBottom;
			public LinearLayout couponItem;
			public ImageView selector;
			public LinearLayout couponDetail;
			public TextView couponValue;
			public TextView couponType;
			public TextView couponPeriod;
			public TextView couponUse;
		}

	}

}
