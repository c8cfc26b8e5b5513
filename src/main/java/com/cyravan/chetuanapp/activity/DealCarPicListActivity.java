/*
 * Shows a paged grid of car-series thumbnails filtered by one of four picture types, fetched for
 * the series passed in the starting intent. Tapping a type tab clears the grid and forces a
 * pull-from-start refresh; pulling down reloads the current type and pulling up follows the
 * server's next-page link. The background callback parses each response into a temporary list, and
 * the success callback either replaces or extends the shared list the adapter reads. A boolean
 * guard keeps one request in flight, and a tab changed during a request is fetched once that
 * request ends.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.CarPic;
import com.cyravan.chetuanapp.model.DealDetail;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车系图片列表，按图片类型分页加载
 */
public class DealCarPicListActivity extends TopActivity {

	/**
	 * These unique types tell the success callback whether to replace the list (refresh) or append
	 * to it (load more).
	 */
	private static final int HTTP_REFRESH = 1;
	private static final int HTTP_LOADMORE = 2;

	private PullToRefreshGridView gridView = null;
	private MyAdapter adapter = null;
	/**
	 * The same list backs the adapter and is handed to the detail screen on a tap.
	 */
	private List<CarPic> list = new ArrayList<CarPic>();
	private int currentType = 1;
	// The type of the last refresh; a loadmore pages on from it.
	private int requestType = 1;
	private DealDetail detail = null;
	/**
	 * Link to the next page from the last response; it is emptied on a type change, so a load more
	 * sends nothing until a refresh has answered.
	 */
	private String nextUrl;
	private int total = 0;
	/**
	 * Tab view from the last type change, reused when a tab chosen mid-request is fetched
	 * afterwards.
	 */
	private View currView = null;
	private boolean refreshable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_car_pic_main);
		setMyTitle(R.string.title_deal_car_pic_list);

		gridView = (PullToRefreshGridView) findViewById(R.id.grideView);
		adapter = new MyAdapter(this, null, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DealCarPicListActivity.this,
						DealCarDetailPicActivity.class);
				// The detail screen gets the loaded pictures, the next-page link, the server's
				// count and the tapped index under these four keys.
				intent.putExtra("extra_first", (Serializable) list);
				intent.putExtra("extra_second", nextUrl);
				intent.putExtra("extra_three", total);
				intent.putExtra("extra_fouth", position);
				startActivity(intent);
			}
		});
		// refresh reads serialId from this object, so the screen needs this extra before the first
		// refresh runs.
		detail = (DealDetail) getIntent().getSerializableExtra("extra_first");

		// With both modes on, which indicator is shown decides whether a pull means refresh or
		// load more.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Only one request runs at a time. The guard drops to false here and returns to true
				// only on success, on failure, or when loadmore finds no next page; a pull made
				// while it is false just closes the indicator.
				if (refreshable) {
					refreshable = false;
					if (gridView.isHeaderShown()) {
						refresh();
					} else if (gridView.isFooterShown()) {
						loadmore();
					}
				} else {
					gridView.onRefreshComplete();
				}
			}
		});

		findViewById(R.id.text1).setOnClickListener(clicker);
		findViewById(R.id.text2).setOnClickListener(clicker);
		findViewById(R.id.text3).setOnClickListener(clicker);
		findViewById(R.id.text4).setOnClickListener(clicker);

		changeType(findViewById(R.id.text1), 1);
		gridView.setRefreshing();
	}

	/**
	 * If a request is running, the refresh this triggers only closes the indicator; the callbacks
	 * then call this again because requestType no longer matches.
	 */
	private void changeType(View view, int type) {
		currentType = type;
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.findViewById(R.id.text1).setSelected(false);
		layout.findViewById(R.id.text2).setSelected(false);
		layout.findViewById(R.id.text3).setSelected(false);
		layout.findViewById(R.id.text4).setSelected(false);

		if (type == 1) {
			layout.findViewById(R.id.text1).setSelected(true);
		} else if (type == 2) {
			layout.findViewById(R.id.text2).setSelected(true);
		} else if (type == 3) {
			layout.findViewById(R.id.text3).setSelected(true);
		} else if (type == 4) {
			layout.findViewById(R.id.text4).setSelected(true);
		}
		list.clear();
		adapter.notifyDataSetChanged();
		nextUrl = "";
		currView = view;
		// Forcing the start mode makes the header the shown indicator, so onRefresh routes to
		// refresh rather than loadmore.
		gridView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView.setRefreshing();
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		MyHttpBean bean = new MyHttpBean();
		// Recorded so the callbacks can tell whether the tab changed while this request ran.
		requestType = currentType;
		bean.putValue("imgType", currentType);
		bean.putValue("serialID", detail.serialId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getSerialPagingImages"));
		bean.setUniqueType(HTTP_REFRESH);

		new HttpTask(bean, task, this);
	}

	/**
	 * 加载更多
	 */
	private void loadmore() {
		// With no next page nothing is sent, so the indicator must be closed and the guard reset here,
		// or every later pull would be ignored.
		if (StringUtils.isNull(nextUrl)) {
			gridView.onRefreshComplete();
			refreshable = true;
		} else {
			MyHttpBean bean = new MyHttpBean();
			// The server's link is sent as is, with no type or series values added.
			bean.setBaseUrl(nextUrl);
			bean.setUniqueType(HTTP_LOADMORE);
			new HttpTask(bean, task, this);
		}
	}

	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.text1 == v.getId()) {
				changeType(v, 1);
			} else if (R.id.text2 == v.getId()) {
				changeType(v, 2);
			} else if (R.id.text3 == v.getId()) {
				changeType(v, 3);
			} else if (R.id.text4 == v.getId()) {
				changeType(v, 4);
			}
		}
	};

	class MyAdapter extends IAdapter<List<CarPic>> {

		public MyAdapter(Context cxt, IAdapterClick clicker, List<CarPic> datas) {
			super(cxt, clicker, datas);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			CarPic pic = datas.get(position);

			// A recycled cell is reused; only its image size and picture are reset.
			if (contentView == null) {
				contentView = inflater.inflate(
						R.layout.deal_car_pic_list_item, null);
			}
			ImageView imageView = (ImageView) contentView
					.findViewById(R.id.imageView);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			imageView.measure(w, h);
			// Height is two ninths of the screen width after subtracting two 10dp and two 9dp
			// margins; e.g. a 1080px screen where 10dp and 9dp give 30px and 27px yields (1080 -
			// 60 - 54) * 2 / 9 = 214px.
			lp.height = (getWindowManager().getDefaultDisplay().getWidth()
					- UIUtils.dip2px(DealCarPicListActivity.this, 10.0F) * 2 - UIUtils
					.dip2px(DealCarPicListActivity.this, 9.0F) * 2) * 2 / 9;
			imageView.setLayoutParams(lp);
			IImage.displayImage(pic.minPic, imageView);
			return contentView;
		}
	}

	private MyHttp task = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			// Parsing runs only when the request itself succeeded; otherwise nextUrl and total
			// keep their old values.
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				JSONObject jsonObj = bean.getResponseJson();
				nextUrl = JsonUtils.getString(jsonObj, "nextPageURL");
				total = JsonUtils.getInt(jsonObj, "count");

				JSONArray array = jsonObj.optJSONArray("dataList");
				List<CarPic> tempList = new ArrayList<CarPic>();
				// A response without dataList gives an empty page, so a refresh still clears the
				// grid.
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						CarPic pic = new CarPic();
						pic.maxPic = JsonUtils.getString(json, "maxImgPath");
						pic.minPic = JsonUtils.getString(json, "minImgPath");
						tempList.add(pic);
					}
				}
				// The parsed page reaches the success callback through the bean rather than
				// touching the shared list here.
				bean.getOtherData().put("list", tempList);
			}
			return flag;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			@SuppressWarnings("unchecked")
			List<CarPic> tempList = (List<CarPic>) bean.getOtherData().get(
					"list");
			if (bean.getUniqueType() == HTTP_REFRESH) {
				list.clear();
			}

			// The page is absent when parsing was skipped, and the grid is then only redrawn.
			if (tempList != null) {
				list.addAll(tempList);
			}
			adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
			// Reopening the guard before the pending-tab check lets the refresh started by
			// changeType go through.
			refreshable = true;
			// A tab tapped while this request ran did not send its own: fetch the chosen type now.
			if (requestType != currentType) {
				changeType(currView, currentType);
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			gridView.onRefreshComplete();
			refreshable = true;
			// A failed request also hands over to a tab chosen meanwhile, so that tab is not left
			// without its pictures.
			if (requestType != currentType) {
				changeType(currView, currentType);
			}
		}
	};
}
