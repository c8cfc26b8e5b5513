/*
 * Shows the details of one flash-sale deal and lets the user share it, call a hotline or go on to
 * buy. onCreate reads the Deal passed as "extra_first" and, only when it is present, wires the
 * bottom button and share icon and requests the details by its temaihuiId. The task callback
 * parses "temaihuiInfo" into a TeMaiDetail inside doHttpInBackground and passes it to
 * onHttpExecuteSuccess through the bean's otherData map. There it becomes detail and fills the
 * views. The share getters read detail, and onClick routes to the dialer or to TeMaiMaiActivity.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.CheApplication;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特卖详情
 * 
 */
public class TeMaiDetailActivity extends TopActivity implements View.OnClickListener {

	private Deal deal = null;
	/**
	 * Null until a successful response has been parsed; every reader checks it or runs only after
	 * initView.
	 */
	private TeMaiDetail detail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.temai_detail_main);
		setMyTitle(R.string.title_temai);

		// Without this extra nothing is requested and the layout stays unfilled, and the button
		// has no listener.
		deal = (Deal) getIntent().getSerializableExtra("extra_first");
		if (deal != null) {
			findViewById(R.id.button).setOnClickListener(this);

			setRightIcon(R.drawable.deal_share_btn);
			getData();
		}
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
		// Before the response arrives the share getters return empty strings rather than failing
		// on a null detail.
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
		return detail == null ? "" : detail.sharePicUrl;
	}

	/**
	 * Parsing happens in doHttpInBackground and the result travels under the "detail" key of
	 * otherData, so the success callback only has to read it back and touch the views.
	 */
	private MyHttp task = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				// If the response has no "temaihuiInfo" object, no "detail" entry is stored and
				// the success callback leaves the screen as it was.
				JSONObject jsonObj = bean.getResponseJson().optJSONObject("temaihuiInfo");
				if (jsonObj != null) {
					TeMaiDetail tempDetail = new TeMaiDetail();
					tempDetail.carName = JsonUtils.getString(jsonObj, "carName");
					tempDetail.title = JsonUtils.getString(jsonObj, "title");
					tempDetail.photo = JsonUtils.getString(jsonObj, "photo");
					tempDetail.csPrice = JsonUtils.getString(jsonObj, "csPrice");
					tempDetail.tmPrice = JsonUtils.getString(jsonObj, "tmPrice");
					tempDetail.saveMoney = JsonUtils.getString(jsonObj, "saveMoney");
					tempDetail.earnestMoney = JsonUtils.getString(jsonObj, "earnestMoney");
					tempDetail.shareMsg = JsonUtils.getString(jsonObj, "shareMsg");
					tempDetail.sharePicUrl = JsonUtils.getString(jsonObj, "url");

					JSONArray array = jsonObj.optJSONArray("detailPhotoList");
					if (array != null) {
						// Each entry's "photo" is appended to pics in array order, which is the
						// order the images are stacked in initView.
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);
							tempDetail.pics.add(JsonUtils.getString(json, "photo"));
						}
					}
					bean.getOtherData().put("detail", tempDetail);
				}
			}
			return flag;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);

			TeMaiDetail tempDetail = (TeMaiDetail) bean.getOtherData().get("detail");
			// A missing entry keeps any earlier detail and views unchanged.
			if (tempDetail != null) {
				detail = tempDetail;
				initView();
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}

	};

	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("temaihuiId", deal.temaihuiId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getTemaihuiInner"));
		// The request is issued by constructing the HttpTask with task as its callback and this
		// activity as context.
		new HttpTask(bean, task, this, true, true);
	}

	private void initView() {
		final ImageView imageView = (ImageView) findViewById(R.id.imageView);
		TextView carname = (TextView) findViewById(R.id.carName);
		TextView gift = (TextView) findViewById(R.id.gift);
		TextView saveMoney = (TextView) findViewById(R.id.saveMoney);
		TextView price = (TextView) findViewById(R.id.price);// 特卖价
		TextView save = (TextView) findViewById(R.id.save);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
		TextView dPrice = (TextView) findViewById(R.id.dPrice);// 定金

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// The main image is two thirds of the screen width tall; on a 1080 px wide display it gets
		// 720 px.
		lp.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		imageView.setLayoutParams(lp);
		IImage.displayImage(detail.photo, imageView);

		carname.setText(detail.carName);
		gift.setText(detail.title);
		saveMoney.setText(String.format(getString(R.string.temai_save_monery), detail.csPrice));

		price.setText(detail.tmPrice + getString(R.string.price_wan));
		save.setText("￥" + String.format(getString(R.string.deal_detail_price), detail.saveMoney));

		// Clearing first keeps a second call to initView from stacking duplicate images.
		layout.removeAllViews();

		for (String picUrl : detail.pics) {
			final ImageView imageV = (ImageView) (LayoutInflater.from(this)
					.inflate(R.layout.temai_detail_img_item, null));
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
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageV.getLayoutParams();
					// Scales each image to the screen width minus 10 dp on each side, keeping its
					// aspect ratio; for an 800x600 bitmap on a 1080 px screen with 10 dp = 30 px,
					// the width is 1020 and the height is 600*1020/800 = 765. Multiplying before
					// dividing keeps integer precision.
					lp.height = loadedImage.getHeight() * (getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dip2px(TeMaiDetailActivity.this, 10.0F) * 2) / loadedImage.getWidth();
					imageV.setLayoutParams(lp);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		dPrice.setText("￥" + detail.earnestMoney);

		// 设置底下padding
		final RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottomLayout);
		final LinearLayout paddingBottom = (LinearLayout) findViewById(R.id.padding_bottom);
		// The spacer is made as tall as the bottom bar plus 12 dp, so the last content can scroll
		// clear of the bar.
		paddingBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bottom
				.getHeight() + UIUtils.dip2px(this, 12.0F)));

		final LinearLayout hotLine = (LinearLayout) findViewById(R.id.hot_line);
		hotLine.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only two views use this listener, the hotline row and the button set in onCreate, so any
		// other id means the buy button.
		if (v.getId() == R.id.hot_line) {
			// 拨打客服热线
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.temai_mai_hotline)));
            // The hotline number comes from a string resource and opens in the dialer without
            // placing the call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (deal != null) {
                //友盟统计购买
                MobclickAgent.onEvent(CheApplication.getInstance(), "um_event_000001");
                Intent intent = new Intent(this, TeMaiMaiActivity.class);
                intent.putExtra("extra_first", deal);
                startActivity(intent);
            }
        }
	}

}
