/*
 * Shows one image whose address comes from the server. onCreate binds the ImageView, then getData
 * starts a request to the "getActivity" URL. The background callback copies "history_pic" from the
 * response's "dataList" object into the bean's other-data map under "url". The success callback
 * reads that entry back, loads the image into the view, and stretches the view's height so the
 * picture keeps its aspect ratio across the screen width less the side margins.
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

public class DealHistoryActivity extends TopActivity {

	/**
	 * Kept as a field so the anonymous callbacks can reach the view; it is assigned before getData
	 * starts the request.
	 */
	private ImageView imageView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_history_main);
		setMyTitle(R.string.title_deal_history);
		imageView = (ImageView) findViewById(R.id.imageView);
		getData();
	}

	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(HttpUrlStore.get("getActivity"));
		// The request sends no parameters, only the URL stored under "getActivity".
		new HttpTask(bean, task, this, true);
	}

	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				// Any exception while reading the response is only logged and flag is still
				// returned, so the success callback must cope with a missing "url" entry.
				try {
					JSONObject jsonObj = bean.getResponseJson().optJSONObject("dataList");
					bean.getOtherData().put("url", JsonUtils.getString(jsonObj, "history_pic"));
				} catch (Exception e) {
					logger.e(e);
				}
			}
			return flag;
		}

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			String url = (String) bean.getOtherData().get("url");
			// A null or empty address skips loading, and the view keeps its layout height.
			if(!StringUtils.isNull(url)){
				IImage.displayImage(url, imageView, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						LinearLayout.LayoutParams lp = 	(LinearLayout.LayoutParams) imageView.getLayoutParams();
						// Multiplying before dividing keeps integer precision. Example: on a
						// 1080px screen where 5dp converts to 15px, the width is 1050; a 700x350
						// bitmap gives 350*1050/700 = 525.
						lp.height = loadedImage.getHeight() * (getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dip2px(DealHistoryActivity.this, 5) * 2)/loadedImage.getWidth() ;
						imageView.setLayoutParams(lp);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		};

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		};
	};

}
