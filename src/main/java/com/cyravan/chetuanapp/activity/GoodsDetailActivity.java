/*
 * Shows one points-shop product from parameters in the launching Intent: a banner scaled to the
 * screen width, the name, the point cost, an exchange button and a four-row description list.
 * Tapping exchange for product type 2 orders the product on the server. On success it opens
 * ExchangeSuccessActivity with the returned code and the product's end time. Any other type copies
 * the product fields into ExchangeRealParas and opens ExchangeRealActivity instead. Server calls
 * go through loadData, and the myHttp callbacks hide the loading indicator that was shown before
 * the request.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.activityParas.ExchangeRealParas;
import com.cyravan.chetuanapp.activityParas.ExchangeSuccessParas;
import com.cyravan.chetuanapp.activityParas.GoodsDetailParas;
import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.TitleAndContent;
import com.cyravan.chetuanapp.util.ActivityUtil;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.util.ScreenUtil;
import com.cyravan.chetuanapp.widget.AutoHeightAdapter;
import com.cyravan.chetuanapp.widget.AutoHeightListView;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends TopActivity
	implements View.OnClickListener
{
	
	/**
	 * Tag stored on the request bean. The success callback acts only on responses carrying this
	 * tag, and the failure callback clears isExchanging only for it.
	 */
	private static final int HTTP_EXCHANGE = 1;
	
	private GoodsDetailParas goodsDetailParas;
	
	private ImageView goodsImg;
	private TextView goodsName;
	private TextView goodsIntegration;
	
	private List<TitleAndContent> detailDatas;
	private GoodsDetailAdapter detailAdapter;
	private AutoHeightListView detailLv;
	
	private TextView exchange;
	
	/**
	 * Set just before an order request is sent and cleared by both callbacks.
	 */
	private boolean isExchanging = false;
	
	MyHttp myHttp = new MyHttp()
	{
		
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt)
		{
			return super.doHttpInBackground(bean, cxt);
		}
		
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt)
		{
			super.onHttpExecuteSuccess(bean, cxt);
			try
			{
				switch (bean.getUniqueType())
				{
					case HTTP_EXCHANGE:
						dismissLoading();
						isExchanging = false;
						
						// Type 0 makes ExchangeSuccessActivity show its coupon-code view. The code
						// is read as a string from the response's dataList field.
						ExchangeSuccessParas paras = new ExchangeSuccessParas();
						paras.type = 0;
						paras.code = bean.getResponseGson().get("dataList")
								.getAsString();
						paras.endTime = goodsDetailParas.end_time;
						ActivityUtil.startNewActivity(GoodsDetailActivity.this,
								ExchangeSuccessActivity.class, paras);
						break;
				}
			} catch (Exception e)
			{
				// A missing or non-string dataList ends here and is only logged. The loading
				// indicator has already been dismissed and the flag cleared, so the user simply
				// stays on this screen.
				logger.xiyuan(e);
			}
		}
		
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt)
		{
			super.onHttpExecuteFailed(bean, cxt);
			dismissLoading();
			
			if (bean.getUniqueType() == HTTP_EXCHANGE)
				isExchanging = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		
		setMyTitle(R.string.my_integration_shop);
		
		goodsDetailParas = (GoodsDetailParas) ActivityUtil.getParas(
				getIntent(), GoodsDetailParas.class);
		goodsImg = (ImageView) findViewById(R.id.goods_img);
		new ImgUtil()
		{
			// scale the banner to screen width, keeping its aspect ratio
			@Override
			protected void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage)
			{
				super.onLoadingComplete(imageUri, view, loadedImage);
				int screenWidth = new ScreenUtil()
						.getScreenSize(GoodsDetailActivity.this).width;
				// Keeps the aspect ratio using integer arithmetic. For example, a 600×300 bitmap
				// on a 1080-pixel-wide screen gives 300 * 1080 / 600 = 540. Multiplying before
				// dividing avoids the truncation that computing the ratio first would cause.
				int imgHeight = loadedImage.getHeight() * screenWidth
						/ loadedImage.getWidth();
				// Replaces the view's layout params with LinearLayout.LayoutParams, which matches
				// a LinearLayout parent for goodsImg.
				view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
						imgHeight));
			}
		}.loadWithoutDefault(goodsDetailParas.banner_pic_format, goodsImg);
		
		goodsName = (TextView) findViewById(R.id.goods_name);
		goodsIntegration = (TextView) findViewById(R.id.goods_integration);
		exchange = (TextView) findViewById(R.id.exchange);
		exchange.setOnClickListener(this);
		
		goodsName.setText(goodsDetailParas.product_name);
		// Appending "" turns the numeric cost into the string argument that the format resource
		// expects.
		goodsIntegration.setText(getString(R.string.formate_integration,
				goodsDetailParas.pay_jifen + ""));
		// Status 1 is the only value that enables the button. Status 0 and every other value show
		// the same disabled not-started label.
		if (goodsDetailParas.status == 0)
		{
			exchange.setEnabled(false);
			exchange.setText(getString(R.string.not_started));
		} else if (goodsDetailParas.status == 1)
		{
			exchange.setEnabled(true);
			exchange.setText(getString(R.string.exchange_now));
		} else
		{
			exchange.setEnabled(false);
			exchange.setText(getString(R.string.not_started));
		}
		
		// The order of these adds sets the order of the rows in the description list.
		detailDatas = new ArrayList<TitleAndContent>();
		detailDatas.add(new TitleAndContent("商品简介",
				goodsDetailParas.product_desc));
		detailDatas.add(new TitleAndContent("兑换规则",
				goodsDetailParas.exchange_desc));
		detailDatas.add(new TitleAndContent("注意事项",
				goodsDetailParas.notice_desc));
		detailDatas
				.add(new TitleAndContent("门店信息", goodsDetailParas.shop_desc));
		detailAdapter = new GoodsDetailAdapter(this, detailDatas);
		detailLv = (AutoHeightListView) findViewById(R.id.detail);
		detailLv.setAdapter(detailAdapter);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.exchange:
				// Product type 2 is ordered immediately on the server. Every other type goes to
				// ExchangeRealActivity, which receives the fields copied by ModelUtil.translate.
				if (goodsDetailParas.product_type == 2)
				{
					showLoading();
					isExchanging = true;
					// The payload is JSON-like text holding the product id and the stored phone
					// number, Base64-encoded into the data query parameter.
					loadData(HttpUrlStore.get("orderJifenProduct"),
							Base64.encodeUTF8("{'tbJifenProductId': '"
									+ goodsDetailParas.id + "', 'phone': '"
									+ MyPrefer.getInstance().getPhone() + "'}"),
							HTTP_EXCHANGE);
				} else
				{
					ExchangeRealParas paras = new ExchangeRealParas();
					ModelUtil.translate(goodsDetailParas, paras);
					ActivityUtil.startNewActivity(this,
							ExchangeRealActivity.class, paras);
				}
				break;
		}
	}
	
	private void loadData(String url, String data, int type)
	{
		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		bean.setBaseUrl(url + "?data=" + data);
		new HttpTask(bean, myHttp, this);
	}
	
	/**
	 * Row source for the description list. AutoHeightAdapter's getView takes only a position, and
	 * each call inflates a fresh row with no view reuse.
	 */
	class GoodsDetailAdapter extends AutoHeightAdapter<TitleAndContent>
	{
		
		public GoodsDetailAdapter(Context context,
				List<TitleAndContent> datas)
		{
			super(context, 0, datas);
		}
		
		@Override
		public View getView(int position)
		{
			TitleAndContent item = getItem(position);
			
			View view = View.inflate(GoodsDetailActivity.this,
					R.layout.goods_detail_item, null);
			((TextView) view.findViewById(R.id.group_header))
					.setText(item.title);
			((TextView) view.findViewById(R.id.content)).setText(item.content);
			return view;
		}
	}
}
