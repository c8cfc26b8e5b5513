/*
 * Generic envelope whose dataList type is chosen by the caller. code and msg are read as strings,
 * so "0000" keeps its leading zeros.
 */
package com.cyravan.chetuanapp.network;

/**
 * 接口回复外壳：{"code":"0000","msg":"…","dataList":…}
 */
public class HttpResult<T> {

	private String code;
	private String msg;
	private T dataList;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public T getDataList() {
		return dataList;
	}
}
