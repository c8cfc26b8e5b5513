/*
 * Serializable data whose type is TYPE_CODE (0, the default) or TYPE_REAL (1), together with a
 * code and an end time.
 */
package com.cyravan.chetuanapp.activityParas;

import java.io.Serializable;

// 兑换完成页面数据
public class ExchangeSuccessParas implements Serializable {

	public static final int TYPE_CODE = 0;
	
	public static final int TYPE_REAL = 1;
	
	public int type = TYPE_CODE;
	
	// 兑换码
	public String code;
	
	// 截止日期
	public String endTime;
}
