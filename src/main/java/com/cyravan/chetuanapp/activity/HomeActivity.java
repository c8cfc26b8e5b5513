/*
 * Shows the home screen as a pull-to-refresh list of today's sale items, and each row also carries
 * up to two group-buy deals. A pull, including the first one started in onCreate, calls getData,
 * which sends a home-page request. The background step of task splits the returned dataList by its
 * tag field into a deal list and a sale list and hands both back through the bean's other-data
 * map. The success callback then replaces the contents of sellList and dealList, which the adapter
 * and the clicker read, and both callbacks end the refresh indicator.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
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
import com.rl01.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends TopActivity{
	private PullToRefreshListView listView = null;
	/**
	 * Backs the adapter, so the list has one row per entry; only its contents change, never the
	 * reference, so the adapter keeps seeing the same list.
	 */
	private List<Deal> sellList = new ArrayList<Deal>();
	/**
	 * Deals are shown two per row beside the sale items: row n uses entries 2n and 2n+1, so row 2
	 * shows deals 4 and 5.
	 */
	private List<Deal> dealList = new ArrayList<Deal>();
	private MyAdapter adapter = null;
	
	/**
	 * Handles taps on the views registered in MyAdapter.getView, choosing by the tapped view's id;
	 * the Deal comes from the view's tag rather than from the position, because the two deal
	 * halves and the sale area of one row hold different items.
	 */
	private IAdapterClick clicker = new IAdapterClick() {
		
		@Override
		public void onAdapterViewLongClick(View view, int position, int clickResourceId,
				int adapterViewResourceId) {
			
		}
		
		@Override
		public void onAdapterViewClick(View view, int position, int clickResourceId,
				int adapterViewResourceId) {
			if(R.id.dealLeft == view.getId() || R.id.dealRight == view.getId()){
				//今日团购
				Deal deal = (Deal) view.getTag();
				if(deal != null){
					Intent intent = new Intent(HomeActivity.this,DealDetailActivity.class);
					intent.putExtra("extra_first",deal);
					startActivity(intent);
				}
			}else if(R.id.sell == view.getId()){
				//今日特卖
				Deal deal = (Deal) view.getTag();
				if(deal!=null){
					Intent intent = new Intent();
					// A flag of 1 opens NewTeMaiDetailActivity, and every other value opens
					// TeMaiDetailActivity.
					if(deal.flag == 1){
						intent.setClass(HomeActivity.this, NewTeMaiDetailActivity.class);
					}else{
						intent.setClass(HomeActivity.this, TeMaiDetailActivity.class);
					}
					intent.putExtra("extra_first",deal);
					startActivity(intent);
				}
			}
			
		}
	};
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Every pull reloads the whole home page; there is no paging here.
			getData();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		setMyTitle(R.string.title_home);
		updateLocation();
		setLocationVisible();
		setRightButtonVisible();
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// The listener is set before setRefreshing, which shows the header and calls this
		// listener, so the first getData starts from here.
		listView.setOnRefreshListener(onRefreshListener);
		listView.setRefreshing();
		adapter = new MyAdapter(HomeActivity.this, clicker, sellList);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds a request with cityid fixed at 9 and the URL stored under getHomePageInfo, then hands
	 * it to HttpTask with task as the callback.
	 */
	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("cityid", 9);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getHomePageInfo"));
		new HttpTask(bean,task, this);
	}

	private MyHttp task = new MyHttp() {
		// Parses into fresh temporary lists that travel in the bean's other-data map, so sellList
		// and dealList change only in onHttpExecuteSuccess.
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				JSONObject jsonObj = bean.getResponseJson();
				JSONArray array = jsonObj.optJSONArray("dataList");
				List<Deal> tempSellList = new ArrayList<Deal>();
				List<Deal> tempDealList = new ArrayList<Deal>();
				if(array!=null){
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						Deal deal = new Deal();
						deal.id = JsonUtils.getString(json, "id");
						deal.tag = JsonUtils.getInt(json, "tag");
						deal.carId = JsonUtils.getString(json, "carId");
						deal.title = JsonUtils.getString(json, "title");
						deal.temaihuiId = JsonUtils.getString(json, "temaihuiId");
						deal.num = JsonUtils.getString(json, "num");
						deal.photo = JsonUtils.getString(json, "photo");
						deal.gift = JsonUtils.getString(json, "gift");
						deal.carName = JsonUtils.getString(json, "carName");
						deal.flag = JsonUtils.getInt(json, "flag");
						// Tag 1 marks a group-buy deal and tag 0 a sale item; an item with any
						// other tag is dropped.
						if(deal.tag == 1){
							tempDealList.add(deal);
						}else if (deal.tag == 0){
							tempSellList.add(deal);
						}
					}
					// These keys are put only when dataList exists; without it the success
					// callback reads null for both keys and leaves both lists empty.
					bean.getOtherData().put("deal", tempDealList);
					bean.getOtherData().put("sell", tempSellList);
				}
			}
			return flag;
		}
		
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			List<Deal> tempSellList = (List<Deal>) bean.getOtherData().get("sell");
			List<Deal> tempDealList = (List<Deal>) bean.getOtherData().get("deal");
			// Both lists are cleared before copying, so a refresh replaces the data rather than
			// appending to it.
			sellList.clear();
			dealList.clear();
			if(tempSellList!=null){
				sellList.addAll(tempSellList);
			}
			if(tempDealList!=null){
				dealList.addAll(tempDealList);
			}
			adapter.notifyDataSetChanged();
			// Ends the pull indicator; the failure path does the same and leaves the old data on
			// screen.
			listView.onRefreshComplete();
		}
		
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			listView.onRefreshComplete();
		}
	};

	/**
	 * Rows follow sellList only, while dealList is read from the enclosing activity and paired
	 * into the rows by index.
	 */
	class MyAdapter extends IAdapter<List<Deal>> {

		public MyAdapter(Context cxt, IAdapterClick clicker, List<Deal> datas) {
			super(cxt, clicker, datas);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Deal deal = datas.get(position);
			if(contentView == null){
				contentView = inflater.inflate(R.layout.home_item, null);
			}
			View leftView = contentView.findViewById(R.id.dealLeft);
			View rightView = contentView.findViewById(R.id.dealRight);
			
			TextView sellName = (TextView) contentView.findViewById(R.id.sellName);
			TextView giftName = (TextView) contentView.findViewById(R.id.giftName);
			ImageView imageView = (ImageView) contentView.findViewById(R.id.sellPhoto);
			View sellView = contentView.findViewById(R.id.sell);
			sellName.setText(StringUtils.nullToString(deal.carName));
			giftName.setText(StringUtils.nullToString(deal.title));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			// Measuring the row at the screen width, which the list fills, lets sellView report its
			// width before the row has been laid out. The image heights below are derived from it.
			int w = View.MeasureSpec.makeMeasureSpec(getWindowManager().getDefaultDisplay().getWidth(), View.MeasureSpec.EXACTLY);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			contentView.measure(w, h);
			// The sale image keeps a 652:306 width-to-height ratio: a 652px sell view gives 306px,
			// and a 1080px one gives 506px after integer division.
			lp.height = sellView.getMeasuredWidth() * 306 / 652;
			imageView.setLayoutParams(lp );
			// This tag is what the clicker reads to know which Deal was tapped.
			sellView.setTag(deal);
			IImage.displayImage(deal.photo, imageView);
			
			if(dealList != null){
				// The left slot takes deal 2n; once the deal list runs out, the slot is hidden
				// with GONE.
				if((position*2) < dealList.size()){
					// recycled rows may have been hidden before
					leftView.setVisibility(View.VISIBLE);
					Deal leftDeal = dealList.get(position*2);
					TextView dealLeftName = (TextView) contentView.findViewById(R.id.dealLeftName);
					TextView dealLeftNum = (TextView) contentView.findViewById(R.id.dealLeftNum);
					ImageView dealLeftImageView = (ImageView) contentView.findViewById(R.id.dealLeftPhoto);
					dealLeftName.setText(leftDeal.title);
					dealLeftNum.setText(Html.fromHtml(String.format(getString(R.string.home_tiem_deal_num), leftDeal.num)));
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) dealLeftImageView.getLayoutParams();
					// Each deal image is half the sell width less 1dp, kept at a 325:210 ratio;
					// with a 652px sell view and 1dp converting to 1px, that is (326-1)*210/325 =
					// 210px.
					lp1.height = (sellView.getMeasuredWidth()/2 - UIUtils.dip2px(HomeActivity.this, 1)) * 210/ 325;
					dealLeftImageView.setLayoutParams(lp1);
					IImage.displayImage(leftDeal.photo, dealLeftImageView);
					leftView.setTag(leftDeal);
				}else{
					leftView.setVisibility(View.GONE);
				}
				
				// The right slot takes deal 2n+1, so with three deals row 1 shows deal 2 on the
				// left and hides the right slot.
				if((position*2+1) < dealList.size()){
					rightView.setVisibility(View.VISIBLE);
					Deal rightDeal = dealList.get(position*2+1);
					TextView dealRightName = (TextView) contentView.findViewById(R.id.dealRightName);
					TextView dealRightNum = (TextView) contentView.findViewById(R.id.dealRightNum);
					ImageView dealRightImageView = (ImageView) contentView.findViewById(R.id.dealRightPhoto);
					LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) dealRightImageView.getLayoutParams();
					lp1.height = (sellView.getMeasuredWidth()/2 - UIUtils.dip2px(HomeActivity.this, 1)) * 210/ 325;
					dealRightImageView.setLayoutParams(lp1);
					dealRightName.setText(rightDeal.title);
					dealRightNum.setText(Html.fromHtml(String.format(getString(R.string.home_tiem_deal_num), rightDeal.num)));
					IImage.displayImage(rightDeal.photo, dealRightImageView);
					rightView.setTag(rightDeal);
				}else{
					rightView.setVisibility(View.GONE);
				}
			}else{
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.GONE);
			}
			// The same TagBean goes to all three views; the clicker tells them apart by view id
			// and tag, not by this position.
			TagBean tag = new TagBean(position);
			setAdapterItemClick(leftView, tag);
			setAdapterItemClick(rightView, tag);
			setAdapterItemClick(sellView, tag);
			
			return contentView;
		}
	}
}
