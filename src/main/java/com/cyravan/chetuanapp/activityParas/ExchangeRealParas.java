/*
 * Serializable holder for a goods id, its points cost and its product name.
 */
package com.cyravan.chetuanapp.activityParas;

import java.io.Serializable;

// 兑换填写地址页面数据
public class ExchangeRealParas implements Serializable {

	// 商品id
	public int id;
	
	public int pay_jifen;
	
	public String product_name;
}
