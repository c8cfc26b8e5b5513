/*
 * Shows a two-level car picker: brand sections in a floating-group expandable list with a side
 * index strip, plus a curtain panel listing the chosen brand's series and models with prices.
 * onCreate wires both lists and the curtain, then getBrand sends the first request, and tapping a
 * brand row calls getSeriesTree. Both requests share one MyHttp callback, which tells them apart
 * by unique type. Its background step parses "dataList" into sorted sections stored under "list"
 * in the bean's other data. The success step copies them into list or sonList, refreshes that
 * adapter and expands every group. The curtain opens only for a series result with sections, and
 * Back closes it while it is open.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Car;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.Section;
import com.cyravan.chetuanapp.widget.CurtainView;
import com.cyravan.chetuanapp.widget.expandlistview.FloatingGroupExpandableListView;
import com.cyravan.chetuanapp.widget.expandlistview.WrapperExpandableListAdapter;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌车系列表
 * @ClassName SelectCarListActivity
 */
public class SelectCarListActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Request tags read back through getUniqueType; only HTTP_BRAND selects the brand branches, so
	 * any other tag, here HTTP_SERIES, is handled as a series result.
	 */
	private final static int HTTP_BRAND = 1;
	private final static int HTTP_SERIES = 2;
	
	private FloatingGroupExpandableListView listView = null;
	private WrapperExpandableListAdapter wrapperAdapter;
	/**
	 * Brand sections backing MyAdapter and the index strip; it is cleared and refilled on each
	 * successful brand load.
	 */
	private List<Section<Car>> list = new ArrayList<Section<Car>>();
	/**
	 * Series sections backing SonAdapter, replaced on each successful series load.
	 */
	private List<Section<Car>> sonList = new ArrayList<Section<Car>>();
	private CurtainView curtainView = null;
	/**
	 * Shown together with the curtain; its touch listener consumes every touch so the brand list
	 * beneath cannot be scrolled or tapped.
	 */
	private View overlayView = null;
	private FloatingGroupExpandableListView sonListView = null;
	private WrapperExpandableListAdapter sonWrapperAdapter = null;
	private View headerView = null;
	

	/**
	 * One callback object serves both requests, so each method branches on the bean's unique type
	 * rather than keeping per-request state.
	 */
	private MyHttp task = new MyHttp() {
		// Parsing runs only when the base call reports success, and that result is returned
		// unchanged; the parsed list travels to the success step through the bean's other data.
		public boolean doHttpInBackground(HttpBean httpBean, Object cxt) {
			boolean result = super.doHttpInBackground(httpBean, cxt);
			if (result) {
				// HTTP_BRAND marks the brand request. Any other type is parsed as a series tree,
				// which also carries a price.
				if (HTTP_BRAND == httpBean.getUniqueType()) {
					try {
						JSONObject jsonObj = httpBean.getResponseJson()
								.optJSONObject("dataList");
						List<Section<Car>> tempList = new ArrayList<Section<Car>>();
						// When "dataList" is absent nothing is stored under "list", so the success
						// step reads null and leaves the brand list empty.
						if (jsonObj != null) {
							Iterator<?> keys = jsonObj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								JSONArray array = jsonObj.optJSONArray(key);
								// Every key becomes a section named by that key, even when its
								// value is not an array, in which case the section stays empty.
								Section<Car> section = new Section<Car>();
								section.sectionName = key;
								tempList.add(section);
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array
												.optJSONObject(i);
										Car car = new Car();
										car.carId = (JsonUtils.getString(json,
												"catalogId"));
										car.carName = (JsonUtils.getString(
												json, "catalogName"));
										car.photo = (JsonUtils.getString(json,
												"photo"));
										section.addSon(car);
									}
								}
							}
							// Sections are ordered by Section's own comparison; group positions,
							// and so the index strip tags, follow this order.
							Collections.sort(tempList);
							httpBean.getOtherData().put("list", tempList);
						}
					} catch (Exception e) {
						logger.e(e);
					}
				} else {
					try {
						JSONObject jsonObj = httpBean.getResponseJson()
								.optJSONObject("dataList");
						List<Section<Car>> tempList = new ArrayList<Section<Car>>();
						if (jsonObj != null) {
							Iterator<?> keys = jsonObj.keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								JSONArray array = jsonObj.optJSONArray(key);
								Section<Car> section = new Section<Car>();
								section.sectionName = key;
								tempList.add(section);
								if (array != null) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array
												.optJSONObject(i);
										Car car = new Car();
										car.carId = (JsonUtils.getString(json,
												"catalogId"));
										car.carName = (JsonUtils.getString(
												json, "catalogName"));
										car.photo = (JsonUtils.getString(json,
												"photo"));
										car.price = (JsonUtils.getString(json,
												"price"));
										// A missing price becomes "0" before the currency suffix
										// is added, so an empty price shows as "0" followed by the
										// price_yuan text.
										if (StringUtils.isNull(car.price)) {
											car.price = "0";
										}
										car.price += (getString(R.string.price_yuan));
										section.addSon(car);
									}
								}
							}
							Collections.sort(tempList);
							httpBean.getOtherData().put("list", tempList);
						}
					} catch (Exception e) {
						logger.e(e);
					}
					
				}
				
				
			}
			return result;
		};

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if (HTTP_BRAND == bean.getUniqueType()) {
				List<Section<Car>> tempList = (List<Section<Car>>) bean
						.getOtherData().get("list");
				// Clearing before addAll makes a repeated load replace the old sections instead of
				// appending to them.
				list.clear();
				if (tempList != null) {
					list.addAll(tempList);
				}
				wrapperAdapter.notifyDataSetChanged();
				// All groups are expanded because group clicks are consumed below, so the user has
				// no other way to open a group.
				for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				// The index strip is rebuilt after the list changes because each index entry's tag
				// is a group position in list.
				initFastIndex();
			} else {
				List<Section<Car>> tempList = (List<Section<Car>>) bean
						.getOtherData().get("list");
				// The same replace-then-expand pattern as for brands, applied to the curtain's
				// list.
				sonList.clear();
				if (tempList != null) {
					sonList.addAll(tempList);
				}
				sonWrapperAdapter.notifyDataSetChanged();
				for (int i = 0; i < sonWrapperAdapter.getGroupCount(); i++) {
					sonListView.expandGroup(i);
				}
				// An empty series result leaves the curtain as it was, so it never opens on an
				// empty list.
				if (!sonList.isEmpty()) {
					show();
				}
			}
		};

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_car_main);
		setMyTitle(R.string.title_select_car);
		updateLocation();
		setLocationVisible();
		setRightButtonVisible();
		listView = (FloatingGroupExpandableListView) findViewById(R.id.listView);
		MyAdapter adapter = new MyAdapter();
		wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		headerView = LayoutInflater.from(this).inflate(R.layout.select_car_header, null);
		listView.addHeaderView(headerView);
		headerView.findViewById(R.id.select_history).setOnClickListener(this);
		headerView.findViewById(R.id.select_hot).setOnClickListener(this);

		listView.setAdapter(wrapperAdapter);
		listView.setGroupIndicator(null);
		sonListView = (FloatingGroupExpandableListView) findViewById(R.id.sonlistView);
		SonAdapter sonAdapter = new SonAdapter();
		sonWrapperAdapter = new WrapperExpandableListAdapter(sonAdapter);
		sonListView.setAdapter(sonWrapperAdapter);
		sonListView.setGroupIndicator(null);
		curtainView = (CurtainView) findViewById(R.id.curtainView);
		overlayView = findViewById(R.id.imageView);
		// Returning true consumes every touch event that reaches the overlay.
		overlayView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		overlayView.setVisibility(View.GONE);
		curtainView.setVisibility(View.GONE);
		// Closing hides only the overlay; the curtain keeps its VISIBLE state in the closed
		// position until show opens it again.
		curtainView.setOnCloseListener(new CurtainView.OnCloseListener() {
			@Override
			public void onClosed() {
				overlayView.setVisibility(View.GONE);

			}
		});
		// Consuming group clicks keeps the series groups from collapsing.
		sonListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Same for brand groups, which keeps all brands expanded as set after loading.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		registerLocation();
		getBrand();
	}

	/**
	 * The overlay is hidden by the close listener set in onCreate, not here.
	 */
	private void dismiss() {
		curtainView.close();
	}
	
	/**
	 * Both views are made visible before open, since they start out GONE.
	 */
	private void show() {
		overlayView.setVisibility(View.VISIBLE);
		curtainView.setVisibility(View.VISIBLE);
		curtainView.open();
	}

	private void getBrand() {
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(HttpUrlStore
				.get("getMainBrand"));
		bean.setUniqueType(HTTP_BRAND);
		new HttpTask(bean, task, this, true);
	}

	/**
	 * Sends the brand's id as "catalogId"; the reply is parsed by the series branch and fills the
	 * curtain.
	 */
	private void getSeriesTree(String carId) {
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(HttpUrlStore
				.get("getSeriesTree"));
		bean.putValue("catalogId", carId);
		bean.initData();
		bean.setUniqueType(HTTP_SERIES);
		new HttpTask(bean, task, this, true,false);
	}

	/**
	 * 初始化刷选索引
	 */
	private void initFastIndex() {
		// Builds one small label per section, showing the first character of its name and tagged
		// with its group index.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.indexLayout);
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Section<Car> section = list.get(i);
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 4, 0, 0);

			textView.setTextColor(getResources()
					.getColor(R.color.text_yellow));
			textView.setTextSize(12f);
			layout.addView(textView, lp);
			textView.setText(section.sectionName.subSequence(0, 1));
			textView.setTag(Integer.valueOf(i));
		}
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Each section gets an equal slice of the strip's height, and the touch Y
					// picks the slice; for example, 20 sections in a 400-pixel strip give 20-pixel
					// slices, so y=130 selects index 6. Any failure here is logged and the touch
					// is still consumed.
					int height = layout.getHeight() / list.size();
					int index = (int) (event.getY() / height);
					logger.e("==============>" + index);
					// A Y beyond the last label finds no child, so the touch does nothing.
					if (layout.getChildAt(index) != null && layout.getChildAt(index).getTag()!=null) {
							listView.setSelectedGroup((Integer) layout
								.getChildAt(index).getTag());
					}
				} catch (Exception e) {
					logger.e(e);
				}
				return true;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the curtain is open, Back closes it and is consumed instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && curtainView.isOpen()) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads list directly, so it always reflects the activity's current brand sections.
	 */
	class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(SelectCarListActivity.this);

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// An out-of-range position is logged and yields null instead of throwing.
			Object object = null;
			try {
				object = list.get(groupPosition).sons.get(childPosition);
			} catch (Exception ex) {
				logger.e(ex);
			}
			return object;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 when the section has no sons list.
			return list == null ? 0
					: list.get(groupPosition).sons == null ? 0 : list.get(
							groupPosition).sons.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Car car = (Car) getChild(groupPosition, childPosition);

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.select_car_son_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			textView.setText(car.carName);
			IImage.displayImage(car.photo, imageView,
					R.drawable.defualt_image_m);
			// The listener is set on every bind because row views are reused, so each click must
			// capture the car currently shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getSeriesTree(car.carId);
				}
			});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Section<Car> s = list.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_car_group_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(s.sectionName);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child clicks are handled by the row listeners set in getChildView, not by the list's
			// selection.
			return false;
		}
	}
	
	/**
	 * 车系车型选择
	 */
	class SonAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(SelectCarListActivity.this);

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			Object object = null;
			try {
				object = sonList.get(groupPosition).sons.get(childPosition);
			} catch (Exception ex) {
				logger.e(ex);
			}
			return object;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for a section without a sons list, as in MyAdapter.
			if (sonList == null) {
				return 0;
			}
			if (sonList.get(groupPosition).sons == null) {
				return 0;
			}
			logger.e("======>size:"+sonList.get(groupPosition).sons.size());
			return sonList.get(groupPosition).sons.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			logger.e("groupPosition:"+groupPosition+" childPosition:"+childPosition);
			final Car car = (Car) getChild(groupPosition, childPosition);

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.select_car_car_son_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.carName);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			TextView tvPrice = (TextView)convertView.findViewById(R.id.price);
			// The plain text "&nbsp" (without a semicolon) in the name is shown as a space.
			textView.setText(car.carName.replaceAll("&nbsp", " "));
			IImage.displayImage(car.photo, imageView);
			tvPrice.setText(car.price);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives a Deal carrying only the car id, under the key
					// "extra_first".
					Deal deal = new Deal();
					deal.carId = car.carId;
					Intent intent = new Intent(SelectCarListActivity.this, DealDetailActivity.class);
					intent.putExtra("extra_first", deal);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return sonList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return sonList == null ? 0 : sonList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Section<Car> s = sonList.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_car_car_group_item, 
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(s.sectionName);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// The header's two entries each open their own list screen, history or hot cars.
		Intent intent = new Intent();
		if (R.id.select_history==v.getId()) {
			intent.setClass(this, MyHistoryListActivity.class);
		}else if (R.id.select_hot == v.getId()) {
			intent.setClass(this, HotCarListActivity.class);
		}
		startActivity(intent);
	}
}
