/*
 * Fills a WeChat PayReq locally. The order id goes into prepayId, packageValue is fixed, and a
 * fresh nonce and the current Unix time in seconds are added.
 */
package com.cyravan.chetuanapp.util;

import com.rl01.lib.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.UUID;

/**
 * 微信支付请求。没有预支付（统一下单）服务，PayReq 在本地由参数生成，不访问网络。
 */
public class WeixinPayUtil {

	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * @return 支付请求；订单号为空时返回 null
	 */
	public static PayReq getprepayId(String orderId, String body, String detail, String totalFee) {
		if (StringUtils.isNull(orderId)) {
			return null;
		}
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = orderId;
		req.packageValue = "Sign=WXPay";
		// A UUID with its four dashes removed leaves 32 hex characters.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		return req;
	}
}
