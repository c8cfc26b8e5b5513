/*
 * Builds an Alipay order string from the order fields and runs the blocking PayTask on a new
 * thread. The raw result string is delivered to the caller's handler as a message with what=1 and
 * the string as obj, ready for PayResult to parse.
 */
package com.cyravan.chetuanapp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.rl01.lib.utils.logger;

public class AliPayUtils {

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * 在子线程调用支付宝支付，结果字符串作为 msg.obj 发给 handler
	 */
	public static void pay(final Activity activity, String orderId, String subject, String body,
			String price, final Handler handler) {
		final String orderInfo = getOrderInfo(orderId, subject, body, price);
		new Thread() {
			@Override
			public void run() {
				// result stays null if PayTask throws, and a message is still sent, so the handler
				// must accept a null obj.
				String result = null;
				try {
					PayTask payTask = new PayTask(activity);
					result = payTask.pay(orderInfo, true);
				} catch (Exception e) {
					logger.e(e);
				}
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static String getOrderInfo(String orderId, String subject, String body, String price) {
		// Each value is wrapped in double quotes and the pairs are joined with &. For example,
		// order 123 at price 0.01 gives out_trade_no="123"...&total_fee="0.01", followed by the
		// fixed service, payment_type and charset pairs.
		return "out_trade_no=\"" + orderId + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
