/*
 * Shows one group-buy car deal. onCreate builds the list with its header and footer, reads the
 * Deal passed as "extra_first" and calls getData to request details for its car id. The background
 * half of the task parses the response into a DealDetail and an ordered map from tab label to
 * sections. On success the UI thread copies that map, builds one tab per key, fills the header and
 * expands every group. Tab clicks refill currList, which MyAdapter reads for groups and children;
 * header and footer clicks open other screens that carry the detail.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.DealDetail;
import com.cyravan.chetuanapp.model.Section;
import com.cyravan.chetuanapp.model.Seling;
import com.cyravan.chetuanapp.widget.expandlistview.FloatingGroupExpandableListView;
import com.cyravan.chetuanapp.widget.expandlistview.WrapperExpandableListAdapter;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealDetailActivity extends TopActivity implements View.OnClickListener {
	/**
	 * Maps each tab label to its sections. Insertion order is kept, so the "all" entry stays first
	 * and the year tabs follow response order; it is filled only on a successful response.
	 */
	private Map<String, List<Section<Seling>>> map = new LinkedHashMap<String, List<Section<Seling>>>();
	/**
	 * Null until the first successful response; meanwhile the share getters return "" and clicker
	 * ignores clicks.
	 */
	private DealDetail detail = null;

	private Deal deal = null;

	private FloatingGroupExpandableListView listView = null;

	/**
	 * The sections the adapter shows. It is cleared and refilled in place, so the adapter always
	 * reads this same list object.
	 */
	private List<Section<Seling>> currList = new ArrayList<Section<Seling>>();

	private View headerView;
	private View footerView;
	/**
	 * The selected tab, set to the first tab on success; selectTab dereferences it, and tabs exist
	 * only after success.
	 */
	private View currSelectView = null;

	private WrapperExpandableListAdapter adapter = null;

	private View topView = null;
	private View bottomLayout = null;

	private View dealButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_detail_main);
		topView = findViewById(R.id.titlebar);
		bottomLayout = findViewById(R.id.bottomView);
		findViewById(R.id.button).setOnClickListener(this);
		// The bottom bar stays hidden until the scroll listener finds the header's deal button
		// above the title bar.
		bottomLayout.setVisibility(View.GONE);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.deal_detail_top, null);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.deal_detail_footer, null);
		listView = (FloatingGroupExpandableListView) findViewById(R.id.listView);

		dealButton = headerView.findViewById(R.id.dealButton);
		headerView.findViewById(R.id.dealButton).setOnClickListener(this);
		footerView.findViewById(R.id.phoneNumber).setOnClickListener(this);
		MyAdapter myAdapter = new MyAdapter();
		listView.addHeaderView(headerView);
		// Stays hidden until initHeader has filled it with the detail.
		headerView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		// The list, notifyDataSetChanged and getGroupCount all go through this wrapper, not
		// through MyAdapter directly.
		adapter = new WrapperExpandableListAdapter(myAdapter);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);

		// The caller must pass a Deal under "extra_first". Its carName is only the initial title;
		// initHeader replaces it with serialName.
		deal = (Deal) getIntent().getSerializableExtra("extra_first");
		setMyTitle(deal.carName);
		setRightIcon(R.drawable.deal_share_btn);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so the user cannot collapse a group and
				// every group stays expanded.
				return true;
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Compares window y positions. For example, a title bar at y=50 and a deal button
				// at y=30 means the button has scrolled above the bar, so the bottom bar is shown.
				int[] location = new int[2];
				topView.getLocationInWindow(location);

				int[] dlocation = new int[2];
				dealButton.getLocationInWindow(dlocation);
				if (dlocation[1] < location[1]) {
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
				}
			}
		});

		getData();
	}

	@Override
	public void onRightClick(View view) {
		share();
	}

	@Override
	public boolean supportShare() {
		return true;
	}

	@Override
	public String getShareTitle() {
		return detail == null ? "" : detail.serialName;
	}

	@Override
	public String getShareContent() {
		return detail == null ? "" : detail.shareMsg;
	}

	@Override
	public String getShareImgUrl() {
		return detail == null ? "" : detail.serialPic;
	}

	@Override
	public String getShareUrl() {
		return detail == null ? "" : detail.sharePicUrl;
	}

	/**
	 * Requests the group-buy info for deal.carId; the parsing happens in task.
	 */
	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("serialId", deal.carId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getGroupBuyInfo"));
		new HttpTask(bean, task, this, true, false);
	}

	private MyHttp task = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			// Runs off the UI thread and hands its results to onHttpExecuteSuccess through
			// getOtherData under "detail" and "map". A parse exception is logged, but flag is
			// still returned, so the success callback can run without those entries.
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				try {
					JSONObject jsonObj = bean.getResponseJson();
					jsonObj = jsonObj.optJSONObject("dataList");

					DealDetail temp = new DealDetail();

					temp.serialId = JsonUtils.getString(jsonObj, "serialId");
					temp.serialName = JsonUtils.getString(jsonObj, "serialName");
					temp.serialPic = JsonUtils.getString(jsonObj, "serialPic");
					temp.serialPrice = JsonUtils.getString(jsonObj, "serialPrice");
					temp.brandPic = JsonUtils.getString(jsonObj, "brandPic");
					temp.brandId = JsonUtils.getString(jsonObj, "brandId");
					temp.num = JsonUtils.getString(jsonObj, "num");
					temp.lessPrice = JsonUtils.getString(jsonObj, "lessPrice");
					temp.shareMsg = JsonUtils.getString(jsonObj, "shareMsg");
					temp.sharePicUrl = JsonUtils.getString(jsonObj, "url");

					JSONArray array = jsonObj.optJSONArray("saling");

					// "saling" is an array of objects keyed by year; each value is an array of
					// objects keyed by a sub-name, holding arrays of models. For example,
					// {"2014":[{"A":[m1,m2]}]} gives the tab "2014"+car_year with one section
					// named "2014"+car_year+" A" that holds m1 and m2.
					Map<String, List<Section<Seling>>> tempMap = new LinkedHashMap<String, List<Section<Seling>>>();
					List<Section<Seling>> all = new ArrayList<Section<Seling>>();
					// Inserted before any year so the "all" tab is always the first key.
					tempMap.put(getString(R.string.all_seling), all);
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							Iterator<String> iter = json.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								List<Section<Seling>> tempList = new ArrayList<Section<Seling>>();
								// A year that repeats in a later array element replaces the
								// earlier list but keeps its original position, while the earlier
								// sections stay in "all".
								tempMap.put(key
										+ getString(R.string.car_year),
										tempList);
								JSONArray sonArray = json.optJSONArray(key);
								if (sonArray != null) {
									for (int j = 0; j < sonArray.length(); j++) {
										JSONObject sonJson = sonArray
												.optJSONObject(j);
										Iterator<String> sonIter = sonJson
												.keys();
										while (sonIter.hasNext()) {
											String sonKey = sonIter.next();
											Section<Seling> section = new Section<Seling>();
											section.sectionName = key
													+ getString(R.string.car_year)
													+ " " + sonKey;
											JSONArray sArray = sonJson
													.optJSONArray(sonKey);
											if (sArray != null) {
												for (int k = 0; k < sArray
														.length(); k++) {
													JSONObject sJson = sArray
															.optJSONObject(k);
													Seling s = new Seling();
													s.iyear = JsonUtils.getString(
															sJson, "iyear");
													s.p176 = JsonUtils.getString(
															sJson,
															"p176");
													s.modelName = JsonUtils.getString(
															sJson, "modelName");
													s.modelPrice = JsonUtils.getString(
															sJson, "modelPrice")
															+ getString(R.string.price_wan);
													s.saveMoney = JsonUtils
															.getString(sJson,
																	"saveMoney")
															+ getString(R.string.price_wan);
													section.addSon(s);
												}
											}
											// The same Section object goes into the year list and
											// the "all" list.
											tempList.add(section);
											all.add(section);
										}
									}
								}
							}
						}
					}
					// Stored only if parsing reaches this point without an exception.
					bean.getOtherData().put("detail", temp);
					bean.getOtherData().put("map", tempMap);
				} catch (Exception e) {
					logger.e(e);
				}
			}
			return flag;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			try {
				detail = (DealDetail) bean.getOtherData().get("detail");
				Map<String, List<Section<Seling>>> tempMap = (Map<String, List<Section<Seling>>>) bean
						.getOtherData().get("map");
				// Cleared even when no map arrived, so the list then shows nothing and map keeps
				// its earlier contents.
				currList.clear();
				if (tempMap != null) {
					map.clear();
					map.putAll(tempMap);
					// The first tab's updateData below refills currList with this same "all" list.
					currList.addAll(map.get(getString(R.string.all_seling)));
				}
				LinearLayout layout = (LinearLayout) headerView
						.findViewById(R.id.layout);
				Set<String> keys = map.keySet();
				boolean isFirstTab = true;
				for (String key : keys) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// A 20dp left margin goes on every tab except the first, which is added
					// without params.
					lp.leftMargin = UIUtils.dip2px(DealDetailActivity.this, 20);
					View childView = createTabView(key);
					// When parsing succeeded, the first key is the "all" entry, which becomes the
					// selected tab.
					if (isFirstTab) {
						updateData(map.get(key));
						layout.addView(childView);
						currSelectView = childView;
						currSelectView.setSelected(true);
						currSelectView.findViewById(R.id.imageView)
								.setVisibility(View.VISIBLE);
						isFirstTab = false;
					} else {
						layout.addView(childView, lp);
					}

				}

				adapter.notifyDataSetChanged();
				// Every group is expanded because group clicks are consumed and cannot expand
				// them.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				// Runs last because it dereferences detail; if detail is missing, the exception is
				// caught and logged here.
				initHeader();
			} catch (Exception e) {
				logger.e(e);
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}
	};

	/**
	 * Presents currList: each Section is a group and its sons are the children.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(DealDetailActivity.this);

		public MyAdapter() {
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Section<Seling> s = currList.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.deal_detail_group_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(s.sectionName);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Seling seling = (Seling) getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.deal_detail_child_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			TextView zhidao = (TextView) convertView.findViewById(R.id.zhidao);
			TextView savePrice = (TextView) convertView
					.findViewById(R.id.save_price);
			textView.setText(seling.modelName);
			zhidao.setText(seling.modelPrice);
			savePrice.setText(seling.saveMoney);
			return convertView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Seling o = null;
			try {
				// An out-of-range position is logged and null is returned.
				o = currList.get(groupPosition).sons.get(childPosition);
			} catch (Exception e) {
				logger.e(e);
			}
			return o;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A section whose sons is null counts as having no children.
			return currList == null ? 0 : currList.get(groupPosition).sons == null ? 0
					: currList.get(groupPosition).sons.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return currList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return currList == null ? 0 : currList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which mean different rows after a tab switch.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Fills the header from detail, titles the screen with serialName, then makes the header
	 * visible.
	 */
	private void initHeader() {
		ImageView imageView = (ImageView) headerView
				.findViewById(R.id.imageView);
		ImageView logo = (ImageView) headerView.findViewById(R.id.logo);
		TextView carName = (TextView) headerView.findViewById(R.id.carName);
		TextView carPrice = (TextView) headerView.findViewById(R.id.carPrice);
		TextView num = (TextView) headerView.findViewById(R.id.num);
		TextView pricnum = (TextView) headerView.findViewById(R.id.pricnum);

		setMyTitle(detail.serialName);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The picture height is two thirds of the screen width; for example, a width of 1080 px
		// gives 720 px.
		lp.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		imageView.setLayoutParams(lp);
		imageView.setOnClickListener(clicker);
		IImage.displayImage(detail.serialPic, imageView);
		IImage.displayImage(detail.brandPic, logo, R.drawable.defualt_image_m);
		carName.setText(detail.serialName);
		carPrice.setText(detail.serialPrice);

		String number = String.format(getString(R.string.deal_detail_people),
				detail.num);
		SpannableString ss = new SpannableString(number);
		// Shrinks only the last character of the formatted text to half size; for a 6-character
		// string the span covers index 5.
		ss.setSpan(new RelativeSizeSpan(0.5f), number.length() - 1,
				number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		num.setText(ss);

		String price = String.format(getString(R.string.deal_detail_price),
				detail.lessPrice);
		SpannableString ss1 = new SpannableString(price);
		ss1.setSpan(new RelativeSizeSpan(0.5f), price.length() - 1,
				price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pricnum.setText(ss1);

		// The footer links are wired only once detail exists; clicker also checks it.
		footerView.findViewById(R.id.huodongliangdian).setOnClickListener(
				clicker);
		footerView.findViewById(R.id.huodongliucheng).setOnClickListener(
				clicker);
		footerView.findViewById(R.id.wangqihuigu).setOnClickListener(clicker);
		footerView.findViewById(R.id.carPic).setOnClickListener(clicker);
		headerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies into the existing list so the adapter's reference stays valid.
	 */
	private void updateData(List<Section<Seling>> tempList) {
		currList.clear();
		currList.addAll(tempList);
	}

	private View createTabView(String key) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.deal_detail_scroll_item, null);
		((TextView) view.findViewById(R.id.textView)).setText(key);
		view.setOnClickListener(keyListener);
		// The tag carries the map key that keyListener reads back.
		view.setTag(key);
		return view;
	}

	/**
	 * Moves the selected state and the indicator image from the old tab to the new one.
	 */
	private void selectTab(View view) {
		currSelectView.setSelected(false);
		currSelectView.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
		currSelectView = view;
		currSelectView.setSelected(true);
		currSelectView.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
	}

	private View.OnClickListener keyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String key = (String) v.getTag();
			// The key always comes from a tab built from map's keys, so the lookup finds a list.
			updateData(map.get(key));
			adapter.notifyDataSetChanged();
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
			selectTab(v);
		}
	};

	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (detail != null) {
				Intent intent = new Intent();
				// Every target screen receives the same DealDetail under "extra_first".
				intent.putExtra("extra_first", detail);
				if (R.id.huodongliangdian == v.getId()) {
					intent.setClass(DealDetailActivity.this,
							DealHighlightsActivity.class);
				} else if (R.id.huodongliucheng == v.getId()) {
					intent.setClass(DealDetailActivity.this,
							DealProgressActivity.class);
				} else if (R.id.wangqihuigu == v.getId()) {
					intent.setClass(DealDetailActivity.this,
							DealHistoryActivity.class);
				} else
				if (R.id.carPic == v.getId() || R.id.imageView == v.getId()) {
					intent.setClass(DealDetailActivity.this,
							DealCarPicListActivity.class);
				}
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The footer phone link dials the number in phone_number directly with ACTION_CALL. Any
		// other click (the header deal button or the bottom bar button) opens the sign-up screen
		// with the detail.
		if(R.id.phoneNumber == v.getId()){
			Intent intent = new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel:" + getString(R.string.phone_number)));
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, DealSignActivity.class);
			intent.putExtra("extra_first", detail);
			startActivity(intent);
		}
	}
}
