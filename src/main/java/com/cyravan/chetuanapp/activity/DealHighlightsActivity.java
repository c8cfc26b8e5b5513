/*
 * Each load asks the "getActivity" endpoint for a picture URL, and once the picture loads, the
 * image view's height is matched to the picture's aspect ratio.
 */
package com.cyravan.chetuanapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cn.cyravan.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import org.json.JSONObject;

/**
 * Shows the activity highlights. A fixed background drawable is set at creation, and getData then
 * fetches the picture, which is loaded into the same view if a URL arrives.
 */
public class DealHighlightsActivity extends TopActivity {
	private ImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_highlights_main);
		setMyTitle(R.string.title_deal_highlights);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setBackgroundResource(R.drawable.deal_highlights_bg);
		getData();
	}

	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(HttpUrlStore.get("getActivity"));
		new HttpTask(bean, task, this, true);
	}

	private MyHttp task = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				try {
					JSONObject jsonObj = bean.getResponseJson();
					// Reads "workflow_pic" from the "dataList" object; if parsing fails, the error
					// is logged and no "url" entry is stored.
					jsonObj = jsonObj.optJSONObject("dataList");
					bean.getOtherData().put(
							"url",
							JsonUtils.getString(jsonObj,
									"workflow_pic"));
				} catch (Exception e) {
					logger.e(e);
				}
			}
			return flag;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			String url = (String) bean.getOtherData().get("url");
			// With no URL, nothing is loaded and the fixed background drawable stays.
			if (!StringUtils.isNull(url)) {
				IImage.displayImage(url, imageView, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						// Height is the picture height times the available width, divided by the
						// picture width; the available width is the screen width minus 10dp on
						// each side. For example, a 1080 px screen at density 3 leaves 1020 px,
						// and a 600×400 picture gives 400×1020/600 = 680. Multiplying before the
						// integer division keeps the precision.
						lp.height = loadedImage.getHeight()
								* (getWindowManager().getDefaultDisplay()
										.getWidth() - UIUtils.dip2px(
										DealHighlightsActivity.this, 10) * 2)
								/ loadedImage.getWidth();
						imageView.setLayoutParams(lp);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}
	};
}
