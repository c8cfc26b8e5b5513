/*
 * Lists the user's orders in a pull-to-refresh list. Pulling down runs refresh, which requests the
 * first page by the stored phone, and pulling up runs loadmore, which follows the "nextPageURL" of
 * the last response. One MyHttp callback handles all three request kinds and tells them apart by
 * unique type; list responses are parsed into the shared list, which MyAdapter renders. Row clicks
 * open the detail, pay or refund screens, or a dialog that cancels a pending refund and then
 * reloads from the first page. A broadcast naming this class finishes the screen.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.adapter.EmptyAdapter;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Order;
import com.cyravan.chetuanapp.receiver.PublicReceiver;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.adapter.TagBean;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单列表
 * 
 */
public class MyOrderListActivity extends TopActivity {
	
	/**
	 * Unique types let the one shared callback tell refresh (replace), load-more (append) and
	 * refund-cancel (no list) apart.
	 */
	private static final int HTTP_REFRESH = 1;
	private static final int HTTP_LOADMORE = 2;
	private static final int HTTP_SUBMIT = 3;
	
	private EmptyAdapter emptyAdapter;
	/**
	 * Tracks which adapter the list view holds, so notifyDataSetChanged calls setAdapter only when
	 * the empty or real adapter actually has to change.
	 */
	private IAdapter curAdapter;
	
	private PullToRefreshListView listView = null;
	/**
	 * Backing data shared with MyAdapter, which receives this same list in onCreate; it changes
	 * only in the success callback.
	 */
	private List<Order> list = new ArrayList<Order>();
	private MyAdapter adapter = null;
	/**
	 * Replaced by each list response; optString gives "" when the key is missing, which makes
	 * loadmore stop.
	 */
	private String nextUrl = "";
	
	private PublicReceiver publicReceiver;
	/**
	 * The last order clicked in the list; cancel() sends its orderId, and it is saved so it
	 * survives recreation.
	 */
	private Order currentOrder = null;
	
	private IAdapterClick clicker = new IAdapterClick() {
		
		@Override
		public void onAdapterViewLongClick(View view, int position,
				int clickResourceId, int adapterViewResourceId) {
		}
		
		@Override
		public void onAdapterViewClick(View view, int position, int clickResourceId,
				int adapterViewResourceId) {
			// Position comes from the TagBean set in getView and indexes the shared list directly.
			Order order = list.get(position);
			currentOrder = order;
			// The car area opens the detail screen with the whole Order; the row button instead
			// acts according to the order's state.
			if (R.id.carLayout == view.getId()) {
				Intent intent = new Intent(MyOrderListActivity.this, MyOrderDetailActivity.class);
				intent.putExtra("extra_first", order);
				MyOrderListActivity.this.startActivity(intent);
			} else {
				if (order.orderState == 0) {
					//0待付款
					Intent intent = new Intent(MyOrderListActivity.this, TeMaiPayActivity.class);
					intent.putExtra("extra_first", order.orderId);
					MyOrderListActivity.this.startActivity(intent);
				} else if (order.orderState == 1) {
					//1-支付成功
					Intent intent = new Intent(MyOrderListActivity.this, ApplyRefundActivity.class);
					intent.putExtra("extra_first", order);
					MyOrderListActivity.this.startActivityForResult(intent, 100);
				} else if (order.orderState == 3) {
					//3-退款申请受理中
					showRlDialog(1, null);
				}
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadmore();
		}
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refresh();
		}
	};
	
	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			// A refund-cancel response has no order list, so parsing is skipped for it.
			if (flag && HTTP_SUBMIT != bean.getUniqueType()) {
				JSONObject jsonObj = bean.getResponseJson();
				nextUrl = jsonObj.optString("nextPageURL");
				JSONArray array = jsonObj.optJSONArray("dataList");
				// The list is stored even when empty, so a refresh whose response has no
				// "dataList" array clears the screen.
				List<Order> tempList = new ArrayList<Order>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						Order order = new Order();
						order.orderId = JsonUtils.getString(json, "orderId");
						order.orderTime = JsonUtils.getString(json, "orderTime");
						order.orderState = JsonUtils.getInt(json, "orderState");
						order.photo = JsonUtils.getString(json, "photo");
						order.carName = JsonUtils.getString(json, "carName");
						order.csPrice = JsonUtils.getString(json, "csPrice");
						order.earnestMoney = JsonUtils.getString(json, "earnestMoney");
						tempList.add(order);
					}
				}
				bean.getOtherData().put("list", tempList);
			}
			return flag;
		}
		
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if (HTTP_SUBMIT == bean.getUniqueType()) {
				// After a refund cancel, the list is reloaded through the refresh listener so the
				// changed state is shown, from the first page.
				listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
				listView.setRefreshing();
			} else {
				List<Order> tempList = (List<Order>) bean.getOtherData().get("list");
				// A refresh replaces the rows and a load-more appends them, so 10 shown plus a
				// 10-row page gives 20.
				if (bean.getUniqueType() == HTTP_REFRESH) {
					list.clear();
				}
				if (tempList != null) {
					list.addAll(tempList);
				}
				// This call may also swap the list view between the empty and real adapters;
				// onRefreshComplete then stops the pull indicator.
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		}
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			// A refund-cancel request never started a pull indicator, so there is none to stop.
			if (HTTP_SUBMIT != bean.getUniqueType()) {
				listView.onRefreshComplete();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list_main);
		setMyTitle(R.string.title_my_order_list);
		// A dialog restored after recreation acts on the order clicked before it.
		if (savedInstanceState != null) {
			currentOrder = (Order) savedInstanceState.getSerializable("currentOrder");
		}
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MyAdapter(this, clicker, list);
		listView.setAdapter(adapter);
		curAdapter = adapter;
		listView.setOnRefreshListener(refreshListener);
		// BOTH enables pull-down refresh and pull-up load-more; setRefreshing then starts the
		// first load through refreshListener.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setRefreshing();
		
		publicReceiver = new PublicReceiver();
		publicReceiver.setReceiveListener(new PublicReceiver.OnReceiveListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgType = intent.getStringExtra("MSG_TYPE");
				String activities = intent.getStringExtra("ACTIVITY");
				if ("ACTIVITY_FINISH".equals(msgType)) {
					if (activities != null) {
						// Uses contains, so an ACTIVITY value listing several class names still
						// matches when this class's simple name is one of them.
						if (activities.contains(MyOrderListActivity.class.getSimpleName())) {
							finish();
						}
					}
				}
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction(PublicReceiver.class.getName());
		// Registered for an action named after PublicReceiver's class and released in onDestroy.
		registerReceiver(publicReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		if (publicReceiver != null) {
			unregisterReceiver(publicReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("currentOrder", currentOrder);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from ApplyRefundActivity reloads. Forcing PULL_FROM_START makes
		// the refresh fetch the first page instead of the next page.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setRefreshing();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog resultDialog = null;
		
		// The positive button carries the cancel label and only dismisses; the negative one
		// carries the confirm label and sends the refund-cancel request.
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.refund_detail_dialog_message);
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.comfirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancel();
				}
			});
			resultDialog = builder.create();
		} else {
			resultDialog = super.onCreateDialog(id, args);
		}
		return resultDialog;
	}
	
	/**
	 * Relies on currentOrder having been set by a click or restored from saved state before the
	 * dialog is confirmed.
	 */
	private void cancel() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("orderId", currentOrder.orderId);
		bean.initData();
		bean.setUniqueType(HTTP_SUBMIT);
		bean.setBaseUrl(HttpUrlStore.get("abolishRefundById"));
		new HttpTask(bean, task, this, true, false);
	}
	
	private void refresh() {
		MyHttpBean bean = new MyHttpBean();
		// The first page is chosen by the phone stored in MyPrefer, not by anything in this
		// screen.
		bean.putValue("phone", MyPrefer.getInstance().getPhone());
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getMyOrder"));
		bean.setUniqueType(HTTP_REFRESH);
		new HttpTask(bean, task, this);
	}
	
	private void loadmore() {
		// With no next page it only stops the indicator; otherwise it requests nextUrl as given,
		// with no added parameters or initData call.
		if (StringUtils.isNull(nextUrl)) {
			listView.onRefreshComplete();
		} else {
			MyHttpBean bean = new MyHttpBean();
			bean.setBaseUrl(nextUrl);
			bean.setUniqueType(HTTP_LOADMORE);
			new HttpTask(bean, task, this);
		}
	}
	
	class MyAdapter extends IAdapter<List<Order>> {
		
		public MyAdapter(Context cxt, IAdapterClick clicker, List<Order> datas) {
			super(cxt, clicker, datas);
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Order order = datas.get(position);
			// Rows are recycled, so every view is reset on each call, and the button is hidden
			// before the state check so a recycled row never keeps a stale button.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.my_order_item, null);
			}
			TextView payId = (TextView) contentView.findViewById(R.id.payId);
			TextView time = (TextView) contentView.findViewById(R.id.time);
			TextView status = (TextView) contentView.findViewById(R.id.status);
			ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
			TextView carName = (TextView) contentView.findViewById(R.id.carName);
			TextView yufuPrice = (TextView) contentView.findViewById(R.id.yufuPrice);
			Button button = (Button) contentView.findViewById(R.id.button);
			TextView temaiPrice = (TextView) contentView.findViewById(R.id.temaiPrice);
			
			payId.setText(order.orderId);
			time.setText(order.orderTime);
			IImage.displayImage(order.photo, imageView);
			carName.setText(order.carName);
			yufuPrice.setText(order.earnestMoney + getString(R.string.price_yuan_yy));
			temaiPrice.setText(String.format(getString(R.string.deal_detail_price), order.csPrice));
			
			String statusStr = "";
			String[] statusArr = getResources().getStringArray(R.array.order_status);
			button.setVisibility(View.GONE);
			// Only states 0, 1 and 3 get an action button; state 2 or any unknown state leaves an
			// empty status text.
			if (order.orderState == 0) {
				//0待付款
				statusStr = statusArr[0];
				button.setText(getString(R.string.my_order_pay));
				button.setVisibility(View.VISIBLE);
			} else if (order.orderState == 1) {
				//1-支付成功
				statusStr = statusArr[1];
				button.setText(getString(R.string.my_order_pay_success));
				button.setVisibility(View.VISIBLE);
			} else if (order.orderState == 3) {
				//3-退款申请受理中
				statusStr = statusArr[2];
				button.setText(getString(R.string.my_order_apply_tuikuan));
				button.setVisibility(View.VISIBLE);
			} else if (order.orderState == 4) {
				//4-退款成功，尾款不再支付
				statusStr = statusArr[3];
			} else if (order.orderState == 5) {
				//5-退款成功，继续申请支付尾款
				statusStr = statusArr[4];
			} else if (order.orderState == 6) {
				//6-退款处理失败，继续申请支付尾款
				statusStr = statusArr[5];
			}
			status.setText(statusStr);
			
			// The position tag lets the clicker find this row's Order in the list.
			TagBean bean = new TagBean(position);
			setAdapterItemClick(button, bean);
			setAdapterItemClick(contentView.findViewById(R.id.carLayout), bean);
			return contentView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				if (emptyAdapter == null) {
					emptyAdapter = new EmptyAdapter(MyOrderListActivity.this,
							"暂无订单记录");
				}
				if (curAdapter != emptyAdapter) {
					curAdapter = emptyAdapter;
					listView.setAdapter(emptyAdapter);
				}
			} else {
				if (curAdapter != adapter) {
					curAdapter = adapter;
					listView.setAdapter(adapter);
				}
			}
		}
	}
}
