package com.cn.cyravan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyravan.chetuanapp.util.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat returns the payment answer here; it is handed to the pay screens as the
 * Constants.ACTION_WEIXIN_PAY broadcast with the error code (0 = paid) as extra_first.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		sendBroadcast(new Intent(Constants.ACTION_WEIXIN_PAY).putExtra("extra_first", resp.errCode));
		finish();
	}
}
