package com.rl01.lib.http;

/**
 * Callbacks of one HttpTask. doHttpInBackground runs on the task's thread after the request and
 * decides between onHttpExecuteSuccess and onHttpExecuteFailed; the others run on the UI thread.
 */
public interface IHttp {

	void onHttpPreExecute(HttpBean bean, Object cxt);

	boolean doHttpInBackground(HttpBean bean, Object cxt);

	void onHttpCancelled(HttpBean bean, Object cxt);

	void onHttpProgressUpdate(HttpBean bean, Integer percent, Object cxt);

	void onHttpExecuteSuccess(HttpBean bean, Object cxt);

	void onHttpExecuteFailed(HttpBean bean, Object cxt);
}
