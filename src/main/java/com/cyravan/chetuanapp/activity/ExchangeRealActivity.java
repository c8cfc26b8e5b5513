/*
 * Lets the user spend points on a physical product: it shows the product name and price taken from
 * the intent, loads the user's delivery addresses into a single-choice list and sends an order for
 * the chosen address. onCreate requests the addresses, row taps move the selection recorded in
 * lastSelected and in each item's isSelected, and the exchange button sends the order and opens
 * ExchangeSuccessActivity when it succeeds. Adding an address in AddressAddActivity reloads the
 * list on RESULT_OK. Both requests go through loadData and myHttp, told apart by HTTP_ADDRESS and
 * HTTP_EXCHANGE, and each address load re-measures the list and caps its height.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.activityParas.ExchangeRealParas;
import com.cyravan.chetuanapp.activityParas.ExchangeSuccessParas;
import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.AddressItem;
import com.cyravan.chetuanapp.util.ActivityUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.util.ScreenUtil;
import com.cn.cyravan.R;
import com.google.gson.JsonArray;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换实物商品
 *
 */
public class ExchangeRealActivity extends TopActivity implements
		View.OnClickListener {
	private static final int HTTP_ADDRESS = 0;
	private static final int HTTP_EXCHANGE = 1;
	
	private ExchangeRealParas exchangeRealParas;
	private TextView goodsName;
	private TextView goodsIntegration;
	private TextView newAddress;
	/**
	 * 0 means not yet computed; on first use it becomes the screen height minus 234dp minus the
	 * title bar height.
	 */
	private int maxAddressH = 0;
	private LinearLayout addressBox;
	private ListView addressLv;
	private AddressAdapter addressAdapter;
	private List<AddressItem> addressDatas;
	/**
	 * Index of the selected address, or -1 for none; kept in step with the item whose isSelected
	 * is true.
	 */
	private int lastSelected = -1;
	/**
	 * Blocks repeat orders while one is in flight; both callbacks clear it for exchange requests.
	 */
	private boolean isExchanging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_real);
		setMyTitle(R.string.my_integration_shop);
		// May be null; only the two product texts are guarded against that.
		exchangeRealParas = (ExchangeRealParas) ActivityUtil.getParas(getIntent(), ExchangeRealParas.class);
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsIntegration = (TextView) findViewById(R.id.goods_integration);
		newAddress = (TextView) findViewById(R.id.new_address);
		newAddress.setOnClickListener(this);
		addressBox = (LinearLayout) findViewById(R.id.address_box);
		addressDatas = new ArrayList<AddressItem>();
		addressAdapter = new AddressAdapter(this, addressDatas);
		addressLv = (ListView) findViewById(R.id.address_list);
		addressLv.setAdapter(addressAdapter);
		if (exchangeRealParas != null) {
			goodsName.setText(exchangeRealParas.product_name);
			goodsIntegration.setText(exchangeRealParas.pay_jifen + "积分");
		}
		findViewById(R.id.exchange).setOnClickListener(this);
		loadData(HttpUrlStore.get("myDeliveryList"), Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "'}"), HTTP_ADDRESS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_item:
			// Bounds check because a reload may have shortened the list since the last selection.
			if (lastSelected > -1 && lastSelected < addressDatas.size()) {
				addressDatas.get(lastSelected).isSelected = false;
			}
			// Index from the tag that getView writes on each row.
			lastSelected = (Integer) v.getTag(R.id.tag_index);
			addressDatas.get(lastSelected).isSelected = true;
			addressAdapter.notifyDataSetChanged();
			break;
		case R.id.exchange:
			// lastSelected stays -1 until a non-empty address list arrives or a row is tapped.
			if (lastSelected == -1) {
				Toast.makeText(this, "请添加联系地址", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isExchanging) {
				showLoading();
				isExchanging = true;
				// The order carries the product id, the stored phone and the selected address id,
				// Base64-encoded as the data parameter.
				loadData(HttpUrlStore.get("orderJifenProduct"), Base64.encodeUTF8("{'tbJifenProductId': '" + exchangeRealParas.id + "', 'phone': '" + MyPrefer.getInstance().getPhone() + "', 'tbJifenDeliveryId': '" + addressDatas.get(lastSelected).id + "'}"), HTTP_EXCHANGE);
			}
			break;
		case R.id.new_address:
			// Request code 0; onActivityResult checks only the result code.
			startActivityForResult(new Intent(this, AddressAddActivity.class), 0);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload clears the list and reselects the first address.
		if (resultCode == RESULT_OK) {
			loadData(HttpUrlStore.get("myDeliveryList"), Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "'}"), HTTP_ADDRESS);
		}
	}
	
	class AddressAdapter extends ArrayAdapter<AddressItem> {

		public AddressAdapter(Context context, List<AddressItem> objects) {
			// Resource id 0 because getView inflates its own row layout.
			super(context, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.address_choose_item, null);
				// The inflated root is the LinearLayout, so convertView and addressItem are the
				// same view and both get the activity as click listener.
				convertView.setOnClickListener(ExchangeRealActivity.this);
				viewHolder.addressItem = (LinearLayout) convertView;
				viewHolder.addressItem.setOnClickListener(ExchangeRealActivity.this);
				viewHolder.selector = (ImageView) convertView.findViewById(R.id.selector);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
				viewHolder.addressName = (TextView) convertView.findViewById(R.id.address_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AddressItem item = getItem(position);
			try {
				// The selector's selected state mirrors the item's isSelected flag.
				if (item.isSelected) {
					viewHolder.selector.setSelected(true);
				} else {
					viewHolder.selector.setSelected(false);
				}
				viewHolder.addressItem.setTag(R.id.tag_index, position);
				viewHolder.name.setText(item.delivery_name);
				viewHolder.phone.setText(item.delivery_phone);
				viewHolder.addressName.setText(item.delivery_address);
			} catch (Exception e) {
				logger.xiyuan(e);
			}
			return convertView;
		}
		
		/**
		 * 更新适配器
		 * @param isCountChanged
		 */
		public void notifyDataSetChanged(boolean isCountChanged) {
			notifyDataSetChanged();
			// When the count changes, the list height is set to the sum of its rows, capped at
			// maxAddressH. Example: three 80px rows with 1px dividers give 242px; on a 1920px,
			// density-3 screen with a 144px title bar the cap is 1920 − 702 − 144 = 1074, so 242
			// is used.
			if (isCountChanged) {
				int totalHeight = getTotalHeight();
				if (maxAddressH == 0) {
					maxAddressH = (int) (new ScreenUtil().getScreenSize(ExchangeRealActivity.this).height - UIUtils.dip2px(ExchangeRealActivity.this, 234.0f) - getResources().getDimension(R.dimen.title_bar_height));
				}
				if (totalHeight > maxAddressH) {
					totalHeight = maxAddressH;
				}
				addressLv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
			}
		}
		
		private int getTotalHeight() {
			int totalHeight = 0;
			// Rows are measured at the exact screen width; the height spec 0 is UNSPECIFIED, so
			// each row takes its natural height.
			int widthM = View.MeasureSpec.makeMeasureSpec((new ScreenUtil().getScreenSize(getContext())).width, View.MeasureSpec.EXACTLY);
			int size = getCount();
			for (int i=0; i < size; i++) {
				// Passing a null convertView inflates and binds a fresh row for each item, so real
				// content is measured.
				View listItem = getView(i, null, addressLv);
				listItem.measure(widthM, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Adds one divider between each pair of adjacent rows, hence size − 1.
			totalHeight += addressLv.getDividerHeight() * (size - 1);
			return totalHeight;
		}
		
		class ViewHolder {
			
			public LinearLayout addressItem;
			public ImageView selector;
			public TextView name;
			public TextView phone;
			public TextView addressName;
			
		}
		
	}
	
	/**
	 * 地址列表与兑换请求
	 */
	MyHttp myHttp = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			dismissLoading();
			// Loading is dismissed for any failure, but only a failed order clears isExchanging.
			if (bean.getUniqueType() == HTTP_EXCHANGE) {
				isExchanging = false;
			}
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			try {
				switch (bean.getUniqueType()) {
				case HTTP_ADDRESS:
					JsonArray dataList = bean.getResponseGson().get("dataList").getAsJsonArray();
					// Cleared before parsing so a reload replaces the old entries.
					addressDatas.clear();
					int size = dataList.size();
					if (size > 0) {
						for (int i=0; i<size; i++) {
							AddressItem temp = ModelUtil.jsonToModel(dataList.get(i), AddressItem.class);
							if (temp != null) {
								addressDatas.add(temp);
							}
						}
						// The first address is selected automatically and lastSelected is reset to
						// match it.
						addressDatas.get(0).isSelected = true;
						lastSelected = 0;
					}
					// true makes the adapter re-measure and resize the list for the new count.
					addressAdapter.notifyDataSetChanged(true);
					break;
				case HTTP_EXCHANGE:
					dismissLoading();
					isExchanging = false;
					ExchangeSuccessParas paras = new ExchangeSuccessParas();
					// The success screen receives type 1.
					paras.type = 1;
					ActivityUtil.startNewActivity(ExchangeRealActivity.this, ExchangeSuccessActivity.class, paras);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				logger.xiyuan(e);
			}
		}
		
	};
	
	/**
	 * 调用此方法创建网络请求任务
	 * @param url
	 * @param data
	 * @param type
	 */
	private void loadData(String url, String data, int type) {
		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		// Unlike the history screen, data is always appended as the query parameter.
		bean.setBaseUrl(url + "?data=" + data);
		new HttpTask(bean, myHttp, this);
	}
	
}
