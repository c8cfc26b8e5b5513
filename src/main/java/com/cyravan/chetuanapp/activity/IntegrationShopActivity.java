/*
 * Shows the user's points balance, a banner pager and a two-column grid of goods, filled from a
 * paged JSON feed behind a pull-to-refresh scroll view. Pulling from the top requests the first
 * page with the city id and phone. Pulling from the bottom requests the stored nextPageURL. Both
 * go through loadData to the shared myHttp callbacks. The R.id.tag_bool tag on the scroll view is
 * a shared busy flag: the listener clears it before sending, and the callbacks set it back when a
 * request ends. Tapping a banner or a goods cell opens its detail screen, and the balance and
 * exchange labels open history screens.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyravan.chetuanapp.activityParas.GoodsDetailParas;
import com.cyravan.chetuanapp.adapter.LoopPageAdapter;
import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.GoodsInfo;
import com.cyravan.chetuanapp.util.ActivityUtil;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.util.ScreenUtil;
import com.cyravan.chetuanapp.widget.FlowLayout;
import com.cyravan.chetuanapp.widget.MyViewPager;
import com.cn.cyravan.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.MyPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

public class IntegrationShopActivity extends TopActivity implements View.OnClickListener {

	private MyPullToRefreshScrollView scrollView;
	/**
	 * Picks the request from the direction of the pull, so one listener serves both the first-page
	 * load and the load of further pages.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// tag_bool is true while no request is running
			boolean flag = (Boolean) scrollView.getTag(R.id.tag_bool);
			if(flag){
				scrollView.setTag(R.id.tag_bool, false);
				PullToRefreshBase.Mode mode =  scrollView.getCurrentMode();
				if(mode.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
					// When no further page is known, the pull from the end is closed and the flag
					// released here, since no request runs and no callback would do it.
					if(StringUtils.notNull(nextPageURL)){
						loadData(nextPageURL, null, HTTP_MORE);
					} else {
						scrollView.onRefreshComplete();
						scrollView.setTag(R.id.tag_bool, true);
					}
				} else {
					// The city id and phone go as a JSON-like string, Base64-encoded and passed to
					// loadData as the data parameter of the first-page request.
					String data = Base64.encodeUTF8("{'cityId': '"+MyPrefer.getInstance().getLocation().cityId + "', 'phone': '"+MyPrefer.getInstance().getPhone()+"'}");
					loadData(HttpUrlStore.get("getJifenIndex"), data, HTTP_REFRESH);
				}
			} else {
				// A pull that arrives while a request is running only closes the indicator. No
				// second request is sent, and the flag stays busy until the running one ends.
				scrollView.onRefreshComplete();
				scrollView.setTag(R.id.tag_bool, false);
			}
		}

	};

	/**
	 * Request types stored as the bean's unique type. The success callback uses them to tell a
	 * first-page load, which replaces everything, from a page that is appended.
	 */
	public static final int HTTP_REFRESH = 0;
	public static final int HTTP_MORE = 1;

	MyHttp myHttp = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			// The indicator and busy flag are reset before any parsing, so a response that throws
			// below still leaves the view ready for another pull.
			scrollView.onRefreshComplete();
			scrollView.setTag(R.id.tag_bool, true);
			
			try {
				nextPageURL = bean.getResponseGson().get("nextPageURL").getAsString();
				// An empty next-page link turns off the pull from the end, so no further page can
				// be asked for. BOTH turns it back on.
				if(StringUtils.isNull(nextPageURL)){
					scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					scrollView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
				
				JsonObject dataList = bean.getResponseGson().get("dataList").getAsJsonObject();
				// Only a first-page load replaces the balance and banner and empties the grid. A
				// later page keeps them and is appended.
				if (bean.getUniqueType() == HTTP_REFRESH) {

					String myIntegration = dataList.get("myJifen").getAsString();
					integration.setText(myIntegration);

					hotPicsDatas.clear();
					GoodsInfo bannerMap = ModelUtil.jsonToModel(dataList.get("bannerMap"), GoodsInfo.class);
					// The banner list holds at most one entry, built from bannerMap. If that fails
					// to convert, the list stays empty after the clear.
					if (bannerMap != null) {
						hotPicsDatas.add(bannerMap);
						hotPicsAdapter.notifyDataSetChanged();
					}

					// Views and data are cleared together, so grid children keep matching the
					// goodsDatas indexes.
					goodsLv.removeAllViews();
					goodsDatas.clear();
				}
				JsonArray productList = dataList.get("productList").getAsJsonArray();
				int size = productList.size();
				// The size before appending lets resetGoodsList inflate only the new items. After
				// a first-page load it is 0.
				int oldDatasSize = goodsDatas.size();
				for(int i=0; i<size; i++) {
					GoodsInfo temp = ModelUtil.jsonToModel(productList.get(i), GoodsInfo.class);
					if(temp != null){
						goodsDatas.add(temp);
					}
				}
				resetGoodsList(oldDatasSize);
				
			} catch (Exception e) {
				logger.xiyuan(e);
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
			scrollView.onRefreshComplete();
			scrollView.setTag(R.id.tag_bool, true);
		};

	};

	/**
	 * Link to the next page taken from the last response. Empty or null means there are no more
	 * pages.
	 */
	private String nextPageURL;

	private List<GoodsInfo> goodsDatas;
	private List<GoodsInfo> hotPicsDatas;
	private MyViewPager hotPicsPager;
	private LoopPageAdapter<GoodsInfo> hotPicsAdapter;
	private LinearLayout.LayoutParams imgLp;
	private TextView integration;
	private TextView exchangeRecode;
	private FlowLayout goodsLv;
	/**
	 * Layout of each grid cell. imgLp is the square image inside it. Both are computed once in
	 * onCreate.
	 */
	private ViewGroup.MarginLayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integration_shop);
		setMyTitle(R.string.my_integration_shop);
		setRightText(R.string.address);
		setRightTextVisibility(View.VISIBLE);
		scrollView = (MyPullToRefreshScrollView) findViewById(R.id.scrollView);
		scrollView.setTag(R.id.tag_bool, true);
		scrollView.setOnRefreshListener(refreshListener);
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Starts the first load through the refresh listener, whose start-mode branch sends the
		// HTTP_REFRESH request.
		scrollView.setRefreshing();
		
		
		hotPicsDatas = new ArrayList<GoodsInfo>();
		hotPicsPager = (MyViewPager) findViewById(R.id.hot_pics);
		hotPicsAdapter = new LoopPageAdapter<GoodsInfo>(hotPicsPager, hotPicsDatas) {

			@Override
			protected View getView(GoodsInfo data) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				ImageView img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setLayoutParams(layoutParams);
				new ImgUtil(){
					@Override
					protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						int screenW = new ScreenUtil().getScreenSize(IntegrationShopActivity.this).width;
						// The pager gets the full screen width and the image's aspect ratio. For
						// example, a 750×300 banner on a 1080 px screen gives 1080 * 300 / 750 =
						// 432 px tall.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW, screenW * loadedImage.getHeight()/loadedImage.getWidth());
						hotPicsPager.setLayoutParams(lp);
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				}
				.load(data.banner_pic_format,img);
				// The id and the tag_obj tag let onClick send a banner tap to the goods detail
				// screen with this GoodsInfo.
				img.setId(R.id.hot_img);
				img.setTag(R.id.tag_obj, data);
				img.setOnClickListener(IntegrationShopActivity.this);
				return img;
			}
		};
		hotPicsAdapter.autoChange = false;

		integration = (TextView) findViewById(R.id.integration);
		integration.setOnClickListener(this);
		exchangeRecode = (TextView) findViewById(R.id.exchange_recode);
		exchangeRecode.setOnClickListener(this);

		int m = UIUtils.dip2px(this, 12);
		ScreenUtil screenUtil = new ScreenUtil();
		int screenW = screenUtil.getScreenSize(this).width;
		// Two columns share the width left after three margins: left, middle and right. With 12 dp
		// as 36 px on a 1080 px screen, w = (1080 - 108) / 2 = 486.
		int w = (screenW - m * 3) / 2;

		// Cells keep a 326:490 width-to-height ratio, so a 486 px cell is 486 * 490 / 326 = 730 px
		// tall. Only left and top margins are set on each cell.
		lp = new ViewGroup.MarginLayoutParams(w, w * 490 / 326);
		lp.setMargins(m, m, 0, 0);

		imgLp = new LinearLayout.LayoutParams(w, w);
		goodsDatas = new ArrayList<GoodsInfo>();
		goodsLv = (FlowLayout) findViewById(R.id.goods_list);
	}

	@Override
	public void onRightTextClick(View view) {
		startActivity(new Intent(this, AddressActivity.class));
	}

	@Override
	public void onResume(){
		super.onResume();
		hotPicsAdapter.restartAutoLoop();
	}

	@Override
	public void onPause(){
		super.onPause();
		hotPicsAdapter.stopAutoLoop();
	}
	/**
	 * Inflates a goods cell for each item from start to the end of goodsDatas and appends it to
	 * the flow layout, so callers pass the size from before new items were added. For example, 10
	 * shown and 8 fetched gives start 10 and new cells for indexes 10 to 17.
	 */
	private void resetGoodsList(int start) {
		if (goodsDatas != null) {
			int size = goodsDatas.size();
			for (int i = start; i < size; i++) {
				GoodsInfo goodsInfo = goodsDatas.get(i);
				View view = View.inflate(this, R.layout.goods_item, null);
				view.setTag(R.id.tag_obj, goodsInfo);
				view.setOnClickListener(this);
				ImageView img = (ImageView) view.findViewById(R.id.goods_img);
				img.setLayoutParams(imgLp);
				new ImgUtil().loadWithoutDefault(goodsInfo.product_pic_format, img);

				TextView goodsName = (TextView) view.findViewById(R.id.goods_name);
				goodsName.setText(goodsInfo.product_name);

				TextView goodsIntegration = (TextView) view.findViewById(R.id.goods_integration);
				goodsIntegration.setText(getString(R.string.formate_integration, (goodsInfo.pay_jifen + "")));

				goodsLv.addView(view, lp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_img:
		case R.id.goods_item:
			// Banner images and goods cells both carry their GoodsInfo under tag_obj.
			// ModelUtil.translate copies its fields into GoodsDetailParas for the detail screen.
			GoodsInfo goodsInfo = (GoodsInfo) v.getTag(R.id.tag_obj);
			GoodsDetailParas paras = new GoodsDetailParas();
			ModelUtil.translate(goodsInfo,paras);
			ActivityUtil.startNewActivity(this,GoodsDetailActivity.class, paras);
			break;
		case R.id.integration:
			startActivity(new Intent(this, IntegrationHistoryActivity.class));
			break;
		case R.id.exchange_recode:
			startActivity(new Intent(this, ExchangeHistoryActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Sends one request whose unique type tells the shared callback how to merge the reply. A
	 * non-empty data string is appended as the data query parameter, while a next-page link passes
	 * null and is used as given.
	 */
	private void loadData(String url, String data, int type) {
		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		if (StringUtils.notNull(data))
			bean.setBaseUrl(url + "?data=" + data);
		else
			bean.setBaseUrl(url);

		new HttpTask(bean, myHttp, this);
	}
}
