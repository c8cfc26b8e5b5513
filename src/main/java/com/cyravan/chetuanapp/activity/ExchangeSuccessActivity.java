/*
 * Shows the result of a points-shop exchange, using parameters taken from the launching Intent.
 * When the type is 0 it shows a coupon code and its expiry date; for any other type it shows a
 * notice for a physical gift. The resend link sends the phone number and the coupon code to the
 * server through loadData. The myHttp callbacks then hide the loading indicator and clear the
 * isSending flag that was set before the request. The continue link, the history link and back
 * each open another screen.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.activityParas.ExchangeSuccessParas;
import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.util.ActivityUtil;
import com.cyravan.chetuanapp.util.MyStringUtil;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;

public class ExchangeSuccessActivity extends TopActivity
	implements View.OnClickListener
{
	
	/**
	 * Tag stored on the request bean. The callbacks don't branch on it because this screen sends
	 * only this one kind of request.
	 */
	private static final int HTTP_RESEND = 0;
	
	public ExchangeSuccessParas exchangeSuccessParas;
	
	private LinearLayout exchangeCode;
	private TextView exchangeCodeLabel;
	private TextView validPeriod;
	private TextView resend;
	
	private TextView exchangeReal;
	
	private TextView exchangeContinue;
	private TextView exchangeHistory;
	
	/**
	 * Set when a resend starts and cleared by both the success and the failure callback, so taps
	 * made while a request is outstanding are ignored.
	 */
	private boolean isSending = false;
	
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
			dismissLoading();
			isSending = false;
			Toast.makeText(ExchangeSuccessActivity.this, "发送成功",
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt)
		{
			super.onHttpExecuteFailed(bean, cxt);
			dismissLoading();
			isSending = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_success);
		
		setMyTitle(R.string.my_integration_shop);
		
		// This can be null. In that case neither the coupon block nor the gift notice is made
		// visible, and both stay hidden.
		exchangeSuccessParas = (ExchangeSuccessParas) ActivityUtil.getParas(
				getIntent(), ExchangeSuccessParas.class);
		
		exchangeCode = (LinearLayout) findViewById(R.id.exchange_code);
		exchangeCodeLabel = (TextView) exchangeCode
				.findViewById(R.id.exchange_code_label);
		validPeriod = (TextView) exchangeCode.findViewById(R.id.valid_period);
		resend = (TextView) exchangeCode.findViewById(R.id.resend);
		resend.setOnClickListener(this);
		
		exchangeReal = (TextView) findViewById(R.id.exchange_real);
		
		exchangeContinue = (TextView) findViewById(R.id.exchange_continue);
		exchangeContinue.setOnClickListener(this);
		exchangeHistory = (TextView) findViewById(R.id.exchange_history);
		exchangeHistory.setOnClickListener(this);
		
		if (exchangeSuccessParas != null)
		{
			// type 0: coupon code, otherwise a real (shipped) gift
			if (exchangeSuccessParas.type == 0)
			{
				exchangeCodeLabel.setText(MyStringUtil
						.insertSpace(exchangeSuccessParas.code));
				validPeriod.setText(MyStringUtil
						.chineseDate(exchangeSuccessParas.endTime));
				exchangeCode.setVisibility(View.VISIBLE);
			} else
			{
				exchangeReal.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.exchange_continue:
				startActivity(new Intent(this, IntegrationShopActivity.class));
				break;
			case R.id.exchange_history:
				startActivity(new Intent(this, ExchangeHistoryActivity.class));
				break;
			case R.id.resend:
				if (!isSending)
				{
					showLoading();
					isSending = true;
					
					// The payload is JSON-like text with single-quoted keys, built by
					// concatenation. It is Base64-encoded and sent as the data query parameter. It
					// reads the phone number from MyPrefer at click time and dereferences
					// exchangeSuccessParas, so it relies on the parameters being present.
					loadData(HttpUrlStore.get("sendJifenCoupon"),
							Base64.encodeUTF8("{'phone': '"
									+ MyPrefer.getInstance().getPhone()
									+ "','jifen_coupon': '"
									+ exchangeSuccessParas.code + "'}"),
							HTTP_RESEND);
				}
				break;
		}
	}
	
	@Override
	public void onBack(View view)
	{
		onBackPressed();
	}
	
	/**
	 * Back opens the shop screen instead of running the default handling, so this activity is not
	 * finished here.
	 */
	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, IntegrationShopActivity.class));
	}
	
	/**
	 * Appends the encoded data to the url as ?data=. It stores the type as the bean's unique type
	 * and asks for a Gson-parsed response. The HttpTask is created with myHttp as its callback and
	 * is not kept.
	 */
	private void loadData(String url, String data, int type)
	{
		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		bean.setBaseUrl(url + "?data=" + data);
		new HttpTask(bean, myHttp, this);
	}
}
