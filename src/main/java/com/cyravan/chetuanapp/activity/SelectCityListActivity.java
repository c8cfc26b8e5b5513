/*
 * Shows a two-level city picker. On start, a province list is fetched and split into alphabetical
 * sections, with an optional hot-city group on top. Tapping a province can load its cities into a
 * second list inside a sliding curtain. Both requests share one MyHttp callback:
 * doHttpInBackground parses the JSON into Section lists and passes them through the bean's other
 * data under "list", then onHttpExecuteSuccess copies them into list or sonList and refreshes the
 * matching wrapper adapter. A header row mirrors the location status kept in MyPrefer, and every
 * final choice stores the city there and finishes the activity.
 */
package com.cyravan.chetuanapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.City;
import com.cyravan.chetuanapp.model.Section;
import com.cyravan.chetuanapp.service.BackgroundService;
import com.cyravan.chetuanapp.util.Constants;
import com.cyravan.chetuanapp.widget.CurtainView;
import com.cyravan.chetuanapp.widget.expandlistview.FloatingGroupExpandableListView;
import com.cyravan.chetuanapp.widget.expandlistview.WrapperExpandableListAdapter;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市页面
 * 
 */
public class SelectCityListActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Both requests share one callback, which tells them apart by this unique type. Anything other
	 * than HTTP_PROVINCE is handled as a city list.
	 */
	private static final int HTTP_PROVINCE = 0x01;// 获取省的列表
	private static final int HTTP_CITY = 0x02;// 获取市的列表
	private FloatingGroupExpandableListView listView = null;
	/**
	 * list backs MyAdapter and sonList backs SonAdapter; both are refilled in place with clear and
	 * addAll, so the adapters keep reading the same list objects.
	 */
	private List<Section> list = new ArrayList<Section>();
	private List<Section> sonList = new ArrayList<Section>();
	private CurtainView curtainView = null;
	private View overlayView = null;
	private FloatingGroupExpandableListView sonListView = null;
	private WrapperExpandableListAdapter wrapperAdapter,sonWrapperAdapter;
	private View headerView = null;
	/**
	 * Holds the province row last tapped to open the curtain, so its checked flag can be cleared
	 * when another row is tapped; this keeps at most one such row highlighted.
	 */
	private City currentCity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_main);
		setMyTitle(R.string.title_select_city);
		setLeftButtonVisible();

		// The header is inflated before initHeaderView runs, because that method looks up its text
		// view. It is added to the list before setAdapter, which older ListView versions require.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.select_city_group_header, null);
		headerView.setOnClickListener(this);
		
		
		initHeaderView();

		listView = (FloatingGroupExpandableListView) findViewById(R.id.listView);
		listView.addHeaderView(headerView);
		MyAdapter adapter = new MyAdapter();
		// Each adapter is wrapped, and every later refresh goes through the wrapper's
		// notifyDataSetChanged, not the inner adapter's.
		wrapperAdapter = new WrapperExpandableListAdapter(adapter);   
		listView.setAdapter(wrapperAdapter);
		listView.setGroupIndicator(null);

		sonListView = (FloatingGroupExpandableListView) findViewById(R.id.sonlistView);
		SonAdapter sonAdapter = new SonAdapter();
		sonWrapperAdapter = new WrapperExpandableListAdapter(sonAdapter);
		sonListView.setAdapter(sonWrapperAdapter);
		sonListView.setGroupIndicator(null);

		curtainView = (CurtainView) findViewById(R.id.curtainView);
		overlayView = findViewById(R.id.imageView);
		// The overlay consumes every touch by returning true, so rows under the open curtain
		// cannot be tapped; it is hidden again when the curtain reports it has closed.
		overlayView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		overlayView.setVisibility(View.GONE);
		curtainView.setVisibility(View.GONE);
		curtainView.setOnCloseListener(new CurtainView.OnCloseListener() {

			@Override
			public void onClosed() {
				overlayView.setVisibility(View.GONE);
			}
		});

		// Returning true consumes group clicks, so a tap cannot collapse a section; groups are
		// instead expanded in code after each load.
		sonListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		// The receiver is registered here and unregistered in onDestroy. A change and a failure
		// both just re-read the stored status into the header.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_LOCATION_CHANGE);
		filter.addAction(Constants.ACTION_LOCATION_FAILED);
		registerReceiver(receiver, filter);

		getProvince();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initHeaderView();
		}
	};

	/**
	 * 获取省份列表
	 */
	private void getProvince() {
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(HttpUrlStore.get("getProvinceMap"));
		bean.setUniqueType(HTTP_PROVINCE);
		new HttpTask(bean, task, this, true);
	}

	/**
	 * 获取市的列表
	 */
	private void getCity(String cityId) {
		// The id of the tapped province row is sent under the key "cityId", and the reply is
		// tagged HTTP_CITY so the shared callback routes it to sonList.
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(HttpUrlStore.get("getCityMap"));
		bean.putValue("cityId", cityId);
		bean.initData();
		bean.setUniqueType(HTTP_CITY);
		new HttpTask(bean, task, this, true, false);
	}

	private MyHttp task = new MyHttp() {
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			// Parsing runs only when the base call reports success. If parsing throws, the error
			// is logged and "list" is never set, so the success handler finds null and leaves the
			// target list empty.
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				try {
					JSONObject jsonObj = bean.getResponseJson().optJSONObject(
							"dataList");
					List<Section<City>> tempList = new ArrayList<Section<City>>();
					if (jsonObj != null) {
						// 热门城市
						JSONArray sArray = jsonObj.optJSONArray("hotCity");
						Section<City> hotCity = new Section<City>();
						if (sArray != null) {
							hotCity.sectionName = getString(R.string.hot_city);
							for (int i = 0; i < sArray.length(); ++i) {
								JSONObject json = sArray.optJSONObject(i);
								City city = new City();
								city.cityId = JsonUtils.getString(json,
										"catalogId");
								city.cityName = JsonUtils.getString(json,
										"catalogName");
								city.flag = JsonUtils.getInt(json, "flag");
								hotCity.addSon(city);
							}

							jsonObj = jsonObj.optJSONObject("prov");

						}

						// Each key of the object becomes one section named by that key. Every
						// array element becomes a City built from catalogId, catalogName and flag.
						for (@SuppressWarnings("rawtypes")
						Iterator iterator = jsonObj.keys(); iterator.hasNext();) {
							String key = (String) iterator.next();
							JSONArray array = jsonObj.optJSONArray(key);
							Section<City> section = new Section<City>();
							section.sectionName = key;
							tempList.add(section);
							if (array != null) {
								for (int i = 0; i < array.length(); ++i) {
									JSONObject json = array.optJSONObject(i);
									City city = new City();
									city.cityId = JsonUtils.getString(json,
											"catalogId");
									city.cityName = JsonUtils.getString(json,
											"catalogName");
									city.flag = JsonUtils.getInt(json, "flag");
									section.addSon(city);
								}
							}

						}
						// 按照字母排序
						Collections.sort(tempList);
						// 加上热点城市
						if (sArray != null) {
							// The hot group is inserted only after the sort, so it always stays
							// first. For example, keys "B" and "A" sort to [A, B] and then become
							// [hot, A, B].
							tempList.add(0, hotCity);
						}

						bean.getOtherData().put("list", tempList);
					}
				} catch (Exception e) {
					logger.e(e);
				}
			}

			return flag;
		};

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if (HTTP_PROVINCE == bean.getUniqueType()) {
				@SuppressWarnings("unchecked")
				List<Section> tempList = (List<Section>) bean.getOtherData().get(
						"list");
				// Every group is expanded before the adapter is notified. The loop count comes
				// from the wrapper, which already reads the refilled list.
				list.clear();
				if (tempList != null) {
					list.addAll(tempList);
				}
				for (int i = 0; i < wrapperAdapter.getGroupCount(); ++i) {
					listView.expandGroup(i);
				}
				wrapperAdapter.notifyDataSetChanged();
				initFastIndex();
			} else {
				@SuppressWarnings("unchecked")
				List<Section> tempList = (List<Section>) bean.getOtherData().get(
						"list");
				sonList.clear();
				if (tempList != null) {
					sonList.addAll(tempList);
				}
				for (int i = 0; i < sonWrapperAdapter.getGroupCount(); ++i) {
					sonListView.expandGroup(i);
				}
				sonWrapperAdapter.notifyDataSetChanged();
				// A city reply makes the overlay and curtain visible first and then opens the
				// curtain, so the overlay is blocking touches below it by the time the curtain
				// slides in.
				overlayView.setVisibility(View.VISIBLE);
				curtainView.setVisibility(View.VISIBLE);
				curtainView.open();
			}
		};

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		};
	};

	/**
	 * 初始化快速索引
	 */
	private void initFastIndex() {
		// Builds one TextView per section showing the first character of its name, with the group
		// index as the tag. The strip is rebuilt from scratch after each province load.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.indexLayout);
		layout.removeAllViews();
		for (int i = 0; i < list.size(); ++i) {
			Section<City> section = list.get(i);
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 4, 0, 0);
			textView.setTextColor(getResources().getColor(R.color.text_yellow));
			textView.setTextSize(12);
			layout.addView(textView, lp);
			textView.setText(section.sectionName.subSequence(0, 1));
			textView.setTag(i);
		}
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// The strip is split into equal slices, one per section. For example, a height
					// of 600 with 20 sections gives 30 per slice, so a touch at y=95 maps to index
					// 3 and selects group 3.
					int height = layout.getHeight() / list.size();
					int index = (int) (event.getY() / height);
					logger.e("==============>" + index);
					
					// An index past the last child gives null from getChildAt, so touches beyond
					// the strip do nothing.
					if (layout.getChildAt(index) != null
							&& layout.getChildAt(index).getTag() != null) {
						listView.setSelectedGroup((Integer) layout.getChildAt(index)
								.getTag());
					}
				} catch (Exception e) {
					logger.e(e);
				}
				// Returning true keeps delivering move events, so dragging along the strip keeps
				// jumping between groups.
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// While the curtain is open, Back closes it instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && curtainView.isOpen()) {
			curtainView.close();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 初始化定位的文本
	 */
	private void initHeaderView() {
		// Status 2 shows the "locating" text, status 4 shows the stored location city's name, and
		// 3 or any other value shows the failure text.
		int status = MyPrefer.getInstance().getCurrentLocationStatus();
		TextView textView = (TextView) headerView.findViewById(R.id.textView);
		if (2 == status) {
			textView.setText(R.string.start_location);
		} else if (3 == status) {
			textView.setText(R.string.failed_location);
		} else if (4 == status) {
			textView.setText(MyPrefer.getInstance().getLocationCity().cityName);
		} else {
			textView.setText(R.string.failed_location);
		}
	}

	class MyAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(SelectCityListActivity.this);

		@Override
		public int getGroupCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Nested ternary: a section whose sons is null counts as having zero children.
			return list == null ? 0 : list.get(groupPosition).sons == null ? 0
					: list.get(groupPosition).sons.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object object = null;
			try {
				// An out-of-range position or a null sons list is logged, and the method returns
				// null instead of throwing.
				object = list.get(groupPosition).sons.get(childPosition);
			} catch (Exception e) {
				logger.e(e);
			}

			return object;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			Section<City> s = list.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_city_group_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(s.sectionName);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final City city = (City) getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_city_son_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(city.cityName);
			// Both colors are set explicitly because convertView is reused; otherwise a reused row
			// would keep the yellow color of an earlier checked city.
			if (city.checked) {
				textView.setTextColor(getResources().getColor(
						R.color.text_yellow));
			} else {
				textView.setTextColor(getResources().getColor(
						R.color.text_black));
			}
			// The listener is set again on every bind, so a reused view acts on the city it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// flag 为 1 时加载下级城市列表，否则直接选中
					if (city.flag == 1) {
						// Clears the old highlight and marks this row, then refreshes so
						// getChildView repaints the colors. It then selects the row and requests
						// its cities, and finally records this row as currentCity for the next
						// tap.
						if (currentCity != null) {
							currentCity.checked = false;
						}
						city.checked = true;
						wrapperAdapter.notifyDataSetChanged();
						listView.setSelectedChild(groupPosition, childPosition, true);
						getCity(city.cityId);
						currentCity = city;
					} else {
						// A city with any flag other than 1 is final: it is stored as the chosen
						// location and the picker closes.
						MyPrefer.getInstance().storeLocation(city.cityName,
								city.cityId);
						finish();
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		// Status 1 or 3 starts location through BackgroundService, and the outcome returns via
		// broadcast to the receiver, which redraws the header. Status 4 picks the located city
		// directly. Any other status, including 2, does nothing.
		int status = MyPrefer.getInstance().getCurrentLocationStatus();
		if (3 == status
				|| 1 == status) {
			Intent intent = new Intent(this, BackgroundService.class);
			intent.setAction(Constants.ACTION_START_LOCATION);
			startService(intent);
		} else if (4 == status) {
			City city = MyPrefer.getInstance().getLocationCity();
			MyPrefer.getInstance().storeLocation(city.cityName, city.cityId);
			finish();
		}
	}

	/**
	 * Mirrors MyAdapter over sonList, except that rows ignore flag and checked.
	 */
	class SonAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(SelectCityListActivity.this);

		@Override
		public int getGroupCount() {
			return sonList == null ? 0 : sonList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return sonList == null ? 0 : sonList.get(groupPosition).sons == null ? 0
					: sonList.get(groupPosition).sons.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return sonList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object object = null;
			try {
				object = sonList.get(groupPosition).sons.get(childPosition);
			} catch (Exception e) {
				logger.e(e);
			}

			return object;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			Section<City> s = sonList.get(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_city_group_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(s.sectionName);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final City city = (City) getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_city_son_item,
						null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView);
			textView.setText(city.cityName);
			// Every city row in the curtain is final: a tap stores it and finishes, with no
			// further level.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyPrefer.getInstance().storeLocation(city.cityName,
							city.cityId);
					finish();
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}
}
