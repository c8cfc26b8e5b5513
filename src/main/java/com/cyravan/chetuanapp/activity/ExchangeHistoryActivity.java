/*
 * Shows the user's points-exchange records in a pull-to-refresh list and, when a row is tapped, a
 * dialog with its exchange code or delivery status. onCreate wires the adapter and starts an
 * initial refresh. The refresh listener chooses between a first-page and a next-page request,
 * loadData sends it tagged HTTP_REFRESH or HTTP_MORE, and myHttp's callbacks parse the reply into
 * exchangesDatas and end the refresh. A Boolean tag under R.id.tag_bool on the list is set to
 * false when a request starts and back to true on every completion path, so a pull made while the
 * flag is false starts no second request.
 */
package com.cyravan.chetuanapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.ExchangeHistory;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.util.MyStringUtil;
import com.cn.cyravan.R;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录
 *
 */
public class ExchangeHistoryActivity extends TopActivity implements
		View.OnClickListener {
	/**
	 * Request type tags carried in the bean's unique type; the success callback clears the list
	 * only for HTTP_REFRESH, so HTTP_MORE results are appended.
	 */
	private static final int HTTP_REFRESH = 0;
	private static final int HTTP_MORE = 1;
	
	private PullToRefreshListView exchangesLv;
	/**
	 * Set from each response's nextPageURL field and cleared to "" before every refresh; while
	 * StringUtils.isNull reports it empty, pulling up sends no request.
	 */
	private String nextPageURL;
	/**
	 * Shared by the adapter and onClick, which indexes it with the row position stored in the view
	 * tag.
	 */
	private List<ExchangeHistory> exchangesDatas;
	private ExchangesAdapter exchangesAdapter;
	private ExchangeStatusDialog exchangeStatusDialog;
	/**
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> exchangesRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The cast unboxes the tag, so onCreate must set it before the first refresh reaches
			// this line.
			boolean flag = (Boolean) exchangesLv.getTag(R.id.tag_bool);
			if (flag) {
				exchangesLv.setTag(R.id.tag_bool, false);
				// PULL_FROM_END is the pull-up gesture that loads the next page; any other mode
				// restarts from the first page.
				if (exchangesLv.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// No next page: restore the flag and stop the spinner without sending a
					// request.
					if (StringUtils.isNull(nextPageURL)) {
						exchangesLv.setTag(R.id.tag_bool, true);
						exchangesLv.onRefreshComplete();
					} else {
						loadData(nextPageURL, null, HTTP_MORE);
					}
				} else {
					nextPageURL = "";
					// The stored phone is wrapped in a JSON-like string and Base64-encoded;
					// loadData appends it as the data query parameter.
					loadData(HttpUrlStore.get("myJifenOrderList"), Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "'}"), HTTP_REFRESH);
				}
			} else {
				exchangesLv.setTag(R.id.tag_bool, true);
				exchangesLv.onRefreshComplete();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_history);
		setMyTitle(R.string.exchange_history);
		exchangesDatas = new ArrayList<ExchangeHistory>();
		exchangesAdapter = new ExchangesAdapter(this, exchangesDatas);
		exchangesLv = (PullToRefreshListView) findViewById(R.id.exchanges);
		exchangesLv.setAdapter(exchangesAdapter);
		// BOTH enables pull-down refresh and pull-up loading, which the listener tells apart
		// through getCurrentMode.
		exchangesLv.setMode(PullToRefreshBase.Mode.BOTH);
		// Must be set before setRefreshing, which starts refreshing and calls the listener, and so
		// triggers the first page load.
		exchangesLv.setTag(R.id.tag_bool, true);
		exchangesLv.setOnRefreshListener(exchangesRefreshListener);
		exchangesLv.setRefreshing();
		// Created once and reused for every row tap through resetAndShow.
		exchangeStatusDialog = new ExchangeStatusDialog(this);
	}
	
	class ExchangesAdapter extends IAdapter<List<ExchangeHistory>> {

		public ExchangesAdapter(Context cxt, List<ExchangeHistory> datas) {
			super(cxt, null, datas);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.exchange_history_item, null);
				// Every row shares the activity as its click listener; onClick finds the record
				// through the row's tag_index.
				convertView.setOnClickListener(ExchangeHistoryActivity.this);
				viewHolder = new ViewHolder();
				viewHolder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
				viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
				viewHolder.goodsIntegration = (TextView) convertView.findViewById(R.id.goods_integration);
				viewHolder.validPeriod = (TextView) convertView.findViewById(R.id.valid_period);
				viewHolder.exchangeTime = (TextView) convertView.findViewById(R.id.exchange_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Binding errors are logged and the row is still returned, so one malformed record
			// does not break the list.
			try {
				ExchangeHistory item = (ExchangeHistory) getItem(position);
				// Rewritten on each bind because recycled views move between positions.
				convertView.setTag(R.id.tag_index, position);
				new ImgUtil().loadWithoutDefault(item.product_pic_93, viewHolder.goodsImg);
				viewHolder.goodsName.setText(item.product_name);
				viewHolder.goodsIntegration.setText(getString(R.string.formate_integration, "" + item.pay_jifen));
				viewHolder.validPeriod.setText("有效期至：" + item.end_time_format);
				viewHolder.exchangeTime.setText("兑换时间：" + item.exchange_time_format);
			} catch (Exception e) {
				logger.xiyuan(e);
			}
			return convertView;
		}
		
		class ViewHolder {
			public ImageView goodsImg;
			public TextView goodsName;
			public TextView goodsIntegration;
			public TextView validPeriod;
			public TextView exchangeTime;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_item:
			int position = (Integer) v.getTag(R.id.tag_index);
			ExchangeHistory item = exchangesDatas.get(position);
			// Product type "2" shows the coupon code with spaces inserted by
			// MyStringUtil.insertSpace; other types show "under review" when status is "0" and
			// "shipped" for any other value.
			if (item.product_type.equals("2")) {
				exchangeStatusDialog.resetAndShow("兑换码为:", MyStringUtil.insertSpace(item.jifen_coupon));
			} else {
				exchangeStatusDialog.resetAndShow("当前状态:", item.status.equals("0") ? "正在审核" : "已发货");
			}
			break;
		}
	}
	
	/**
	 * 兑换状态对话框
	 *
	 */
	class ExchangeStatusDialog extends Dialog implements View.OnClickListener {
		
		private TextView label;
		private TextView status;
		
		public ExchangeStatusDialog(Context context) {
			// Uses the MyDialog style; the window is then made full-width and vertically centred.
			super(context, R.style.MyDialog);
			setContentView(R.layout.exchange_status_dialog);
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER_VERTICAL;
			window.setAttributes(params);
			setCanceledOnTouchOutside(true);
			label = (TextView) findViewById(R.id.label);
			status = (TextView) findViewById(R.id.status);
			findViewById(R.id.confirm_ok).setOnClickListener(this);
		}
		
		/**
		 * Sets both texts before showing, so the reused dialog never displays the previous row's
		 * values.
		 */
		public void resetAndShow(String labelStr, String statusStr) {
			label.setText(labelStr);
			status.setText(statusStr);
			show();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm_ok:
				dismiss();
				break;
			}
		}
		
	}
	
	/**
	 * 历史积分兑换请求
	 */
	MyHttp myHttp = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			// Failure also restores the flag and ends the spinner so the user can pull again.
			exchangesLv.setTag(R.id.tag_bool, true);
			exchangesLv.onRefreshComplete();
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			try {
				// Any missing field throws, and the exception is logged; the flag reset after the
				// catch still runs.
				nextPageURL = bean.getResponseGson().get("nextPageURL").getAsString();
				JsonArray dataList = bean.getResponseGson().get("dataList").getAsJsonArray();
				int size = dataList.size();
				if (bean.getUniqueType() == HTTP_REFRESH) {
					exchangesDatas.clear();
				}
				for (int i=0; i<size; i++) {
					ExchangeHistory temp = ModelUtil.jsonToModel(dataList.get(i), ExchangeHistory.class);
					// Records that ModelUtil cannot convert come back null and are skipped.
					if (temp != null) {
						exchangesDatas.add(temp);
					}
				}
				exchangesAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				logger.xiyuan(e);
			}
			// Placed after the try so the refresh always finishes, whether or not parsing
			// succeeded.
			exchangesLv.setTag(R.id.tag_bool, true);
			exchangesLv.onRefreshComplete();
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
		// 有data数据时作为data参数拼接到url后
		if (data != null) {
			// Pages after the first pass data as null and use nextPageURL exactly as the server
			// returned it.
			bean.setBaseUrl(url + "?data=" + data);
		} else {
			bean.setBaseUrl(url);
		}
		new HttpTask(bean, myHttp, this);
	}

}
