/*
 * Shows a paged list of popular car series with pull-down refresh and pull-up load-more. The
 * refresh listener, guarded by refreshable, calls refresh on a header pull, which asks for page 1.
 * On a footer pull it calls loadmore, which follows the nextPage URL from the last successful
 * response. Each request carries a unique type. The background step of task parses dataList into
 * Car items and records nextPage, and the success callback clears the list only for a refresh
 * before appending. Tapping a row builds a Deal from that car and opens its detail screen.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Car;
import com.cyravan.chetuanapp.model.Deal;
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

public class HotCarListActivity extends TopActivity{
	/**
	 * These unique types let the shared callback tell a refresh, which replaces the list, from a
	 * load-more, which appends to it.
	 */
	private final static int HTTP_REFRESH = 1;
	private final static int HTTP_LOADMORE = 2;
	private PullToRefreshListView listView = null;
	private MyAdapter adapter = null;
	private List<Car> list = new ArrayList<Car>();
	/**
	 * This is false while a request is in flight, and any pull during that time ends at once
	 * without a request. The success and failure callbacks, and a pull past the last page, set it
	 * back to true.
	 */
	private boolean refreshable = true;
	/**
	 * URL of the next page; an empty or null value means no further page, and it starts empty
	 * until the first response arrives.
	 */
	private String nextPage = "";
	private IAdapterClick clicker = new IAdapterClick() {
		
		@Override
		public void onAdapterViewLongClick(View view, int position, int clickResourceId,
				int adapterViewResourceId) {
			
		}
		
		@Override
		public void onAdapterViewClick(View view, int position, int clickResourceId,
				int adapterViewResourceId) {
			// The position comes from the row's TagBean and indexes the same list the adapter
			// shows.
			Car car = list.get(position);
			Deal deal = new Deal();
			// The car's series id fills both temaihuiId and carId of the Deal passed to the detail
			// screen.
			deal.temaihuiId = car.carId;
			deal.carId = car.carId;
			Intent intent = new Intent(HotCarListActivity.this,DealDetailActivity.class);
			intent.putExtra("extra_first",deal);
			startActivity(intent);
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if(refreshable){
				refreshable = false;
				// A header pull means refresh and a footer pull means load more; Mode.BOTH, set in
				// onCreate, allows both.
				if(listView.isHeaderShown()){
					refresh();
				}else if(listView.isFooterShown()){
					loadmore();
				}
			}else{
				listView.onRefreshComplete();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_car_list_main);
		setMyTitle(R.string.title_hot_car);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MyAdapter(HotCarListActivity.this, clicker, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Called after the listener is set, so the first load also goes through the refresh
		// listener.
		listView.setRefreshing();
	}
	
	private void refresh(){
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("page", 1);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getHotCar"));
		bean.setUniqueType(HTTP_REFRESH);
		new HttpTask(bean, task, this);
	}
	private void loadmore(){
		// With no next page, the pull ends at once and the gate reopens here, because no callback
		// will run to do it.
		if(StringUtils.isNull(nextPage)){
			listView.onRefreshComplete();
			refreshable = true;
		}else{
			MyHttpBean bean = new MyHttpBean();
			// The full URL from the previous response is used as it is, with no parameters added.
			bean.setBaseUrl(nextPage);
			bean.setUniqueType(HTTP_LOADMORE);
			new HttpTask(bean, task, this);
		}
	}
	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if(flag){
				JSONObject jsonObj = bean.getResponseJson();
				// Set on every successful response, including a refresh, so a refresh resets
				// paging to whatever page 1 returned.
				nextPage = JsonUtils.getString(jsonObj, "nextPageURL");
				JSONArray array = jsonObj.optJSONArray("dataList");
				List<Car> tempList = new ArrayList<Car>();
				if(array!=null){
					for(int i=0;i<array.length();i++){
						JSONObject json = array.optJSONObject(i);
						Car car = new Car();
						car.carId = JsonUtils.getString(json, "serialId");
						car.carName = JsonUtils.getString(json, "serialName");
						car.photo = JsonUtils.getString(json, "serialPic");
						car.price = JsonUtils.getString(json, "serialPrice");
						car.num = JsonUtils.getString(json, "num");
						// An empty price becomes "0" before the currency suffix is added, so the
						// row never shows only the suffix.
						if(StringUtils.isNull(car.price)){
							car.price = "0";
						}
						car.price += getString(R.string.price_yuan);
						tempList.add(car);
					}
				}
				// Put even when dataList is missing, so the success callback then gets an empty
				// list.
				bean.getOtherData().put("list", tempList);
			}
			return flag;
		}
		
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			List<Car> tempList =  (List<Car>) bean.getOtherData().get("list");
			// Only a refresh clears the list; a load-more appends to what is already shown.
			if(bean.getUniqueType() == HTTP_REFRESH){
				list.clear();
			}
			if(tempList != null){
				list.addAll(tempList);
			}
			adapter.notifyDataSetChanged();
			// Reopening the gate here and in onHttpExecuteFailed lets the next pull send a
			// request.
			refreshable = true;
			listView.onRefreshComplete();
		}
		
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			refreshable = true;
			listView.onRefreshComplete();
		}
	};
	class MyAdapter extends IAdapter<List<Car>> {

		public MyAdapter(Context cxt, IAdapterClick clicker, List<Car> datas) {
			super(cxt, clicker, datas);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Car car = datas.get(position);
			if(contentView == null){
				contentView = inflater.inflate(R.layout.hot_car_item, null);
			}
			TextView textView = (TextView) contentView.findViewById(R.id.carName);
			TextView price = (TextView) contentView.findViewById(R.id.price);
			ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
			// Every "&nbsp" in the name is replaced with a space.
			textView.setText(car.carName.replaceAll("&nbsp", " "));
			IImage.displayImage(car.photo, imageView);
			price.setText(car.price);
			// The whole row is the click target, tagged with its position for the clicker.
			setAdapterItemClick(contentView, new TagBean(position));
			return contentView;
		}
	}
}
