/*
 * Intent action strings shared by the location service, the WeChat payment entry activity and the
 * screens that listen for them. Each string is prefixed with the app package so it does not clash
 * with other apps' actions.
 */
package com.cyravan.chetuanapp.util;

public class Constants {

	/** BackgroundService 开始定位 */
	public static final String ACTION_START_LOCATION = "com.cyravan.chetuanapp.ACTION_START_LOCATION";
	/** 城市改变（手动选择或定位成功） */
	public static final String ACTION_LOCATION_CHANGE = "com.cyravan.chetuanapp.ACTION_LOCATION_CHANGE";
	/** 定位失败 */
	public static final String ACTION_LOCATION_FAILED = "com.cyravan.chetuanapp.ACTION_LOCATION_FAILED";
	/** 微信支付结果，extra_first = errCode (0 成功) */
	public static final String ACTION_WEIXIN_PAY = "com.cyravan.chetuanapp.ACTION_WEIXIN_PAY";
}
