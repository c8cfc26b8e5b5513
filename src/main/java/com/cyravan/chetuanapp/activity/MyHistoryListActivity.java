/*
 * Shows a pageable list of recently browsed car series loaded from the server: pulling down
 * reloads page one, and pulling up follows the next-page URL the server returned. Each pull goes
 * through the refresh listener to refresh or loadmore, and both send their request to the same
 * HTTP callback. That callback parses the JSON into Car objects and, on success, merges them into
 * the list that the adapter displays. The refreshable flag and onRefreshComplete close the pull
 * indicator without a request when a pull arrives while refreshable is false. Tapping a row opens
 * the deal detail screen for that car.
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

public class MyHistoryListActivity extends TopActivity {
	
	private static final int HTTP_REFRESH = 1;
	private static final int HTTP_LOADMORE = 2;
	
	private PullToRefreshListView listView = null;
	private MyAdapter adapter = null;
	
	/**
	 * Backing list shared with the adapter: a refresh result replaces its contents and a load-more
	 * result is appended.
	 */
	private List<Car> list = new ArrayList<Car>();
	
	/**
	 * Set false when a pull starts a request, and set true again on success, on failure, or when
	 * there is no next page.
	 */
	private boolean refreshable = true;
	
	/**
	 * Next-page URL from the last parsed response; an empty value makes loadmore stop without a
	 * request.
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
			// The Deal carries only ids, and both temaihuiId and carId receive the series id.
			Car car = list.get(position);
			Deal deal = new Deal();
			deal.temaihuiId = car.carId;
			deal.carId = car.carId;
			Intent intent = new Intent(MyHistoryListActivity.this, DealDetailActivity.class);
			intent.putExtra("extra_first", deal);
			startActivity(intent);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if(refreshable){
            	refreshable = false;
            	// A shown header selects a reload of page one, and a shown footer selects the next
            	// page.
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
    
    private MyHttp task = new MyHttp() {
    	
    	@Override
    	public boolean doHttpInBackground(HttpBean http, Object cxt) {
    		// Parsing runs only after the base call reports success, and the parsed cars reach
    		// onHttpExecuteSuccess through the bean's other-data map under the "list" key.
    		boolean flag = super.doHttpInBackground(http, cxt);
    		if (flag) {
    			JSONObject jsonObj=http.getResponseJson();
    			nextPage = JsonUtils.getString(jsonObj, "nextPageURL");
    			JSONArray jsonArray = jsonObj.optJSONArray("dataList");
    			List<Car> list = new ArrayList<Car>();
    			if(jsonArray != null){
    				for (int i = 0; i < jsonArray.length(); i++) {
    					JSONObject json = jsonArray.optJSONObject(i);
    					Car car = new Car();
    					car.carId=JsonUtils.getString(json, "serialId");
    					car.carName=JsonUtils.getString(json, "serialName");
    					car.photo=JsonUtils.getString(json, "serialPic");
    					car.price=JsonUtils.getString(json, "serialPrice");
    					car.num=JsonUtils.getString(json, "num");
    					// A missing price becomes "0" before the yuan suffix from resources is
    					// appended, so an empty price displays as "0" plus that suffix.
    					if(StringUtils.isNull(car.price)){
    						car.price = "0";
    					}
    					car.price = car.price + getString(R.string.price_yuan);
    					list.add(car);
    				}
    			}
    			http.getOtherData().put("list", list);
    			
    		}
    		return flag;
    	}
    	
    	@Override
    	public void onHttpExecuteSuccess(HttpBean http, Object cxt) {
    		super.onHttpExecuteSuccess(http, cxt);
    		List<Car> list = (List<Car>)http.getOtherData().get("list");
    		// The unique type set when the request was built decides whether the new rows replace
    		// the list or are added to its end.
    		if(http.getUniqueType() == HTTP_REFRESH){
    			MyHistoryListActivity.this.list.clear();
    		}
    		if(list != null){
    			MyHistoryListActivity.this.list.addAll(list);
    		}
    		adapter.notifyDataSetChanged();
    		// Re-enabling pulls and closing the indicator come after the data change, so the next
    		// pull sees the updated list.
    		refreshable = true;
    		listView.onRefreshComplete();
    	}
    	
    	@Override
    	public void onHttpExecuteFailed(HttpBean http, Object cxt) {
    		super.onHttpExecuteFailed(http, cxt);
    		refreshable = true;
    		listView.onRefreshComplete();
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_history_list_main);
		setMyTitle(R.string.title_my_history_car);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new MyAdapter(this, clicker, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(refreshListener);
		// BOTH enables pull-down for reload and pull-up for load-more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Starts the first load as soon as the screen opens.
		listView.setRefreshing();
	}
	
	/**
	 * 刷新
	 */
	private void refresh(){
		MyHttpBean http=new MyHttpBean();
		// A reload always asks for page 1 of the getRecentBrowse URL, while later pages use the
		// server's URL unchanged.
		http.putValue("page", 1);
		http.initData();
		http.setBaseUrl(HttpUrlStore.get("getRecentBrowse"));
		http.setUniqueType(HTTP_REFRESH);
		new HttpTask(http, task, this);
	}
	
	/**
	 * 加载更多
	 */
	private void loadmore(){
		// No next page: the pull indicator is ended and the busy flag released; no request is made.
		if(StringUtils.isNull(nextPage)){
			refreshable = true;
			listView.onRefreshComplete();
		}else{
			MyHttpBean http=new MyHttpBean();
			// The server-provided URL is used as-is, with no page value added.
			http.setBaseUrl(nextPage);
			http.setUniqueType(HTTP_LOADMORE);
			new HttpTask(http, task, this);
		}
	}
	
	/**
	 * Binds each car to a row showing its name, photo and price, and tags the row with its
	 * position.
	 */
	class MyAdapter extends IAdapter<List<Car>>{
		
		public MyAdapter(Context cxt, IAdapterClick clicker,
				List<Car> datas) {
			super(cxt, clicker, datas);
			
		}
		
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Car car = datas.get(position);
			if(contentView == null){
				contentView = inflater.inflate(R.layout.my_history_item, null);
			}
			
			TextView textView = (TextView) contentView.findViewById(R.id.carName);
			TextView price = (TextView) contentView.findViewById(R.id.price);
			ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
			
			// Replaces the "&nbsp" entity text in the server's names with a plain space.
			textView.setText(car.carName.replaceAll("&nbsp", " "));
			IImage.displayImage(car.photo, imageView);
			price.setText(car.price);
			// The position tag lets the click callback index the shared list.
			setAdapterItemClick(contentView, new TagBean(position));
			return contentView;
		}
		
	}
}
