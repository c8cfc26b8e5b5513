/*
 * Shows one special-sale deal and lets the user pick a car model and color before moving on. The
 * Deal from the launching intent supplies the temaihuiId that getData requests; the task's
 * background step parses the reply into a TeMaiDetail plus a map from model name to its color
 * variants. On success, initView fills the header, prices and detail pictures, then initCarType
 * builds wrapped rows of selectable model and color chips through addView. Chip clicks set
 * currentType and refresh the prices; the main button forwards the deal and currentType, and the
 * hotline row opens the dialer.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.CheApplication;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.CarType;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.TeMaiDetail;
import com.cn.cyravan.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTeMaiDetailActivity extends TopActivity implements OnClickListener{

	/**
	 * Read from the "extra_first" extra in onCreate; getData dereferences it, so the launcher must
	 * always supply it.
	 */
	private Deal deal = null;
	/**
	 * Stays null until the success callback assigns it, which is why every share getter guards
	 * against null.
	 */
	private TeMaiDetail detail = null;
	/**以车型为key,颜色为title*/
	private Map<String, List<CarType>> map = new HashMap<String, List<CarType>>();
	/**
	 * The variant whose prices are shown and which the main button forwards; stays null if no
	 * model list was loaded.
	 */
	private CarType currentType = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_temai_detail_main);
		setMyTitle(R.string.title_temai);
		deal = (Deal) getIntent().getSerializableExtra("extra_first");
		findViewById(R.id.button).setOnClickListener(this);
		setRightIcon(R.drawable.deal_share_btn);
		// Called last, after the layout exists, because the success callback fills views found by
		// id.
		getData();
	}
	
	@Override
	public void onRightClick(View view){
		share();
	}
	@Override
	public boolean supportShare(){
		return true;
	}
	@Override
	public String getShareTitle() {
		return detail == null ? "" : detail.title;
	}
	@Override
	public String getShareContent() {
		return detail == null ? "" : detail.shareMsg;
	}
	@Override
	public String getShareImgUrl() {
		return detail == null ? "" : detail.photo;
	}
	@Override
	public String getShareUrl() {
		// The share link comes from the response field "url", stored in sharePicUrl during
		// parsing.
		return detail == null ? "" : detail.sharePicUrl;
	}
	private void getData(){
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("temaihuiId", deal.temaihuiId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getSeriesTemaihuiInfo"));
		// The request is keyed only by the deal's temaihuiId; the task below parses and applies
		// the reply.
		new HttpTask(bean, task, this, true, true);
	}
	private MyHttp task = new MyHttp(){

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			// Parsing happens only when the base handler reports success; the flag is returned
			// unchanged either way.
			boolean flag = super.doHttpInBackground(bean, cxt);
			if(flag){
				JSONObject obj = bean.getResponseJson();
				JSONObject info = obj.optJSONObject("temaihuiInfo");
				if(info != null){
					TeMaiDetail temp  = new TeMaiDetail();
					temp.carName = JsonUtils.getString(info, "carName");
					temp.title = JsonUtils.getString(info, "title");
					temp.photo = JsonUtils.getString(info, "photo");
					temp.csPrice = JsonUtils.getString(info, "csPrice");
					temp.tmPrice = JsonUtils.getString(info, "tmPrice");
					temp.saveMoney = JsonUtils.getString(info, "saveMoney");
					temp.earnestMoney = JsonUtils.getString(info, "earnestMoney");
					temp.shareMsg = JsonUtils.getString(info, "shareMsg");
					temp.sharePicUrl = JsonUtils.getString(info, "url");
					JSONArray array = info.optJSONArray("detailPhotoList");
					if(array != null){
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							temp.pics.add(JsonUtils.getString(json, "photo"));
						}
					}
					// info is reassigned to "typeMap", whose keys are model names and whose arrays
					// list that model's color variants.
					info = info.optJSONObject("typeMap");
					Iterator<?> keys = info.keys();
					Map<String, List<CarType>> tempMap = new HashMap<String, List<CarType>>();
					while(keys.hasNext()){
						String key = (String) keys.next();
						array = info.optJSONArray(key);
						List<CarType> tempList = new ArrayList<CarType>();
						// Each array entry becomes one CarType, kept in response order so list
						// positions match the color chips built later.
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							CarType type = new CarType();
							type.saveMoney = JsonUtils.getString(json, "saveMoney");
							type.num = JsonUtils.getString(json, "num");
							type.color = JsonUtils.getString(json, "color");
							type.cprice = JsonUtils.getString(json, "cprice");
							type.typeId = JsonUtils.getString(json, "typeId");
							type.tprice = JsonUtils.getString(json, "tprice");
							tempList.add(type);
						}
						tempMap.put(key, tempList);
					}
					// Results go into the bean rather than activity fields; the success callback
					// copies them over, so nothing on the activity changes during parsing.
					bean.getOtherData().put("detail", temp);
					bean.getOtherData().put("map", tempMap);
				}
			}
			return flag;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			TeMaiDetail temp = (TeMaiDetail) bean.getOtherData().get("detail");
			// The header views are filled only when a detail object was parsed.
			if(temp != null){
				detail = temp;
				initView();
			}
			Map<String, List<CarType>> map = (Map<String, List<CarType>>) bean.getOtherData().get("map");
			if(map != null){
				// Clearing first replaces any earlier selection data instead of merging with it.
				NewTeMaiDetailActivity.this.map.clear();
				NewTeMaiDetailActivity.this.map.putAll(map);
			}
			// Runs even without a map; with an empty map, titles.get(0) throws inside initCarType
			// and is only logged.
			initCarType();
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}
	};
	
	private void initView(){
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		TextView carname = (TextView) findViewById(R.id.carName);
		TextView gift =(TextView) findViewById(R.id.gift);
		TextView saveMoney = (TextView) findViewById(R.id.saveMoney);
		TextView price = (TextView) findViewById(R.id.price);
		TextView save = (TextView) findViewById(R.id.save);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
		TextView dPrice = (TextView) findViewById(R.id.dPrice);
		LayoutParams lp =  (LayoutParams) imageView.getLayoutParams();
		// The banner height is two thirds of the screen width, e.g. 1080 px wide gives 720 px.
		lp.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		imageView.setLayoutParams(lp);
		IImage.displayImage(detail.photo, imageView);
		carname.setText(detail.carName);
		gift.setText(detail.title);
		// These three price texts are overwritten by updatePrice once initCarType selects a car
		// type.
		saveMoney.setText(String.format(getString(R.string.temai_save_monery), detail.csPrice));
		price.setText(detail.tmPrice + getString(R.string.price_wan));
		save.setText("￥" + String.format(getString(R.string.deal_detail_price), detail.saveMoney));
		// Clearing the container keeps a repeated initView from stacking duplicate pictures.
		layout.removeAllViews();
		for (String picUrl : detail.pics) {
			final ImageView imageV = (ImageView) LayoutInflater.from(this).inflate(R.layout.temai_detail_img_item,null);
			layout.addView(imageV);
			IImage.displayImage(picUrl, imageV, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					LayoutParams lp =  (LayoutParams) imageV.getLayoutParams();
					// Scales height to the screen width minus 10dp on each side, keeping the
					// aspect ratio: an 800x600 image on a 1080 px screen with 30 px per 10dp gives
					// 600*1020/800 = 765 px; multiplying before dividing avoids integer
					// truncation.
					lp.height = loadedImage.getHeight() * (getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dip2px(NewTeMaiDetailActivity.this, 10) * 2)/ loadedImage.getWidth();
					imageV.setLayoutParams(lp);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		dPrice.setText("￥" + detail.earnestMoney);
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottomLayout);
		LinearLayout paddingBottom = (LinearLayout) findViewById(R.id.padding_bottom);
		// The spacer takes the bottom bar's height at this moment plus 12dp.
		paddingBottom.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, bottom.getHeight() + UIUtils.dip2px(this, 12)));
		LinearLayout hotLine = (LinearLayout) findViewById(R.id.hot_line);
		hotLine.setOnClickListener(this);
	}
	/**
	 * carView and colorView hold the currently selected chip in each row, so the next click can
	 * deselect it; addView sets them to each row's first chip.
	 */
	private View carView;
	private View colorView;
	private void initCarType(){
		try {
			List<String> titles = new ArrayList<String>();
			// Keys come from a HashMap, so model order follows hash iteration, not the order in
			// the response.
			final Set<String> keys = map.keySet();
			for (String key : keys) {
				titles.add(key);
			}
			addView((LinearLayout) findViewById(R.id.carListLayout), "车型", titles, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(carView != null){
							carView.setSelected(false);
						}
						v.setSelected(true);
						carView = v;
						String key = (String) v.getTag(R.string.tag_text);
						// Rebuilding the color row also resets colorView to that model's first
						// color chip.
						selectCarColor(key);
						// Matches the color row just rebuilt, whose first chip is the one marked
						// selected.
						currentType = map.get(key).get(0);
						updatePrice();
					} catch (Exception e) {
						logger.e(e);
					}
				}
			}, 0);
			// The initial choice mirrors what addView marks selected: the first model chip and its
			// first color.
			currentType = map.get(titles.get(0)).get(0);
			selectCarColor(titles.get(0));
			updatePrice();
		} catch (Exception e) {
			logger.e(e);
		}
	}
	private void selectCarColor(String key){
		final List<CarType> tempList = map.get(key);
		List<String> titles = new ArrayList<String>();
		for (CarType temp : tempList) {
			titles.add(temp.color);
		}
		addView((LinearLayout) findViewById(R.id.carColorLayout), "颜色", titles, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(colorView != null){
						colorView.setSelected(false);
					}
					v.setSelected(true);
					colorView = v;
					// tag_index is the chip's position in titles, which was built in tempList
					// order, so it indexes the matching CarType.
					int index = (Integer) v.getTag(R.string.tag_index);
					currentType = tempList.get(index);
					updatePrice();
				} catch (Exception e) {
					logger.e(e);
				}
			}
		}, 1);
	}
	
	
	private void updatePrice(){
		TextView saveMoney = (TextView) findViewById(R.id.saveMoney);
		TextView price = (TextView) findViewById(R.id.price);
		TextView save = (TextView) findViewById(R.id.save);
		// The saveMoney view shows the variant's cprice, and price shows tprice without the unit
		// suffix that initView appended.
		saveMoney.setText("￥" + currentType.cprice);
		price.setText(currentType.tprice);
		save.setText("￥" + currentType.saveMoney);
	}
	
	/**
	 * 向视图添加选项
	 * @param key 车型或颜色
	 * @param titles 需要展示的车型列表或颜色列表
	 * @param tag 0 carList 1 colorList
	 */
	@SuppressWarnings("deprecation")
	private void addView(LinearLayout parentView, String key, List<String> titles, OnClickListener clicker, int tag){
		// Rows are rebuilt from scratch each call; the first chip is marked selected and recorded
		// in carView (tag 0) or colorView (tag 1).
		parentView.removeAllViews();
		// Wrapping is measured against the parent's current pixel width.
		int width = parentView.getWidth();
		LinearLayout itemLayout = new LinearLayout(this);
		itemLayout.setPadding(0, 20, 0, 0);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		parentView.addView(itemLayout);
		TextView header  = (TextView) LayoutInflater.from(this).inflate(R.layout.temai_item_text_head, null);
		header.setText(key);
		itemLayout.addView(header);
		// lastWidth is the running width of the current row, starting with the header label.
		int headerWidth = getTextWidth(key, header);
		int lastWidth = headerWidth;
		final int leftMargin = 30;
		for (int i = 0; i < titles.size(); i++) {
			TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.temai_item_text, null);
			textView.setSingleLine(true);
			textView.setText(titles.get(i));
			textView.setOnClickListener(clicker);
			textView.setTag(R.string.tag_text, titles.get(i));
			textView.setTag(R.string.tag_index, i);
			if(i == 0){
				textView.setSelected(true);
				if(tag == 0){
					carView = textView;
				}else{
					colorView = textView;
				}
			}
			int textWidth = getTextWidth(titles.get(i), textView);
			// A chip joins the row while the total stays under the parent width: with width 600,
			// header 60, text 80, margin 30 and padding 10 the sum is 60+80+30+20 = 190, so it
			// fits; otherwise a new row starts.
			if(lastWidth + textWidth + leftMargin + textView.getPaddingLeft() * 2 < width ){
				/*控制TextView宽度，宽度超出则换行*/
				lastWidth = lastWidth + textWidth + leftMargin + textView.getPaddingLeft() * 2;
				itemLayout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
				lp.setMargins(leftMargin, 0, 0, 0);
				textView.setLayoutParams(lp);
			}else{
				/*换行后的第一个TextView显示key,不展示内容*/
				itemLayout = new LinearLayout(this);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setGravity(Gravity.CENTER_VERTICAL);
				itemLayout.setPadding(0, 20, 0, 0);
				parentView.addView(itemLayout);
				/*生成一个textview占位，并将其隐藏*/
				lastWidth = textWidth + headerWidth + leftMargin + textView.getPaddingLeft() * 2;
				TextView placeholder  = (TextView) LayoutInflater.from(this).inflate(R.layout.temai_item_text_head, null);
				placeholder.setText(key);
				placeholder.setVisibility(View.INVISIBLE);
				itemLayout.addView(placeholder);
				itemLayout.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
				lp.setMargins(leftMargin, 0, 0, 0);
				textView.setLayoutParams(lp);
			}
		}
	}
	
	public int getTextWidth(String text, TextView textView) { 
        Paint textPaint = textView.getPaint(); 
        // Syncs the paint size to the view's text size before measuring, so the width reflects how
        // the view renders the text.
        textPaint.setTextSize(textView.getTextSize()); 
        return (int) textPaint.measureText(text); 
	}

	@Override
	public void onClick(View v) {
		// The hotline row opens the dialer with the stored number; every other click reaching this
		// listener is the main button.
		if(v.getId() == R.id.hot_line){
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ getString(R.string.temai_mai_hotline)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			// An analytics event is sent before moving to the next screen with the deal and the
			// selected car type.
			MobclickAgent.onEvent(CheApplication.getInstance(), "um_event_000001");
			Intent intent = new Intent(this, NewTeMaiMaiActivity.class);
			intent.putExtra("extra_first", deal);
			intent.putExtra("extra_second", currentType);
			startActivity(intent);
		}
	}
}
