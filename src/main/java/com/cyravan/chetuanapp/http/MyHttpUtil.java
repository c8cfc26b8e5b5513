/*
 * Runs a request synchronously through HttpUtil.excute and then calls the onResponce hook. That
 * hook does nothing unless a subclass overrides it.
 */
package com.cyravan.chetuanapp.http;

import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpUtil;

/**
 * 在调用者线程上同步执行请求，完成后回调 onResponce
 */
public class MyHttpUtil {

	public void excuteOutput(HttpBean bean) {
		HttpUtil.excute(bean);
		onResponce(bean);
	}

	protected void onResponce(HttpBean bean) {
	}
}
