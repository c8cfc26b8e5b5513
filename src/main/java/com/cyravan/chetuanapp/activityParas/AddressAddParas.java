/*
 * Carries a delivery address's id, recipient name, phone and address text as a Serializable value.
 */
package com.cyravan.chetuanapp.activityParas;

import java.io.Serializable;

// 兑换时地址选择参数
public class AddressAddParas implements Serializable {

	// 地址的id
	public String id;
	
	public String delivery_name;
	
	public String delivery_phone;
	
	public String delivery_address;
}
