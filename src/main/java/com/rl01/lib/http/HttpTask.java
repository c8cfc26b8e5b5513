/*
 * Runs one HttpBean request off the main thread as an AsyncTask and reports each stage to an IHttp
 * callback, bound to an Activity, Fragment or Service. Every constructor starts the task itself,
 * so creating one is enough, and an instance can't be run twice. onPreExecute optionally shows a
 * loading dialog and calls onHttpPreExecute. doInBackground checks connectivity, fills the bean
 * through HttpUtil.excute, then lets doHttpInBackground decide success. onPostExecute reports
 * success or failure only while the owner is still live, then dismisses the dialog.
 */
package com.rl01.lib.http;

import android.app.Activity;
import android.app.Service;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.rl01.lib.BaseApplication;
import com.rl01.lib.ui.BaseActivity;
import com.rl01.lib.ui.BaseFragment;
import com.rl01.lib.ui.BaseFragmentActivity;
import com.rl01.lib.utils.logger;

public class HttpTask extends AsyncTask<HttpBean, Integer, Void> {
	private HttpBean bean;
	private IHttp task;
    /**
     * Kept as Object so that one field can hold any of the three owner kinds; the instanceof
     * checks below choose the behaviour.
     */
    private Object  cxt;
    
	/**
	 * Only doHttpInBackground's return value can set this true.
	 */
	private boolean succeeded=false;
	private boolean showBufferDialog=true;//是否显示等待对话框
	private boolean bufferDialogCancelable=true;//等待对话框是否可以取消

	public HttpTask(HttpBean bean,IHttp task,Activity cxt,boolean showBufferDialog,boolean bufferDialogCancelable) {
		this.bean=bean;
		this.task=task;
		this.cxt=cxt;
		this.showBufferDialog=showBufferDialog;
		this.bufferDialogCancelable=bufferDialogCancelable;
		// AsyncTask.execute runs onPreExecute at once on the calling thread, so every field must
		// be assigned before this call.
		this.execute(bean);
	}

	public HttpTask(HttpBean bean,IHttp task,Service cxt,boolean showBufferDialog,boolean bufferDialogCancelable) {
		this.bean=bean;
		this.task=task;
		this.cxt=cxt;
		this.showBufferDialog=showBufferDialog;
		this.bufferDialogCancelable=bufferDialogCancelable;
		this.execute(bean);
	}

	public HttpTask(HttpBean bean,IHttp task,Fragment cxt,boolean showBufferDialog,boolean bufferDialogCancelable) {
		this.bean=bean;
		this.task=task;
		this.cxt=cxt;
		this.showBufferDialog=showBufferDialog;
		this.bufferDialogCancelable=bufferDialogCancelable;
		this.execute(bean);
	}

	public HttpTask(HttpBean bean,IHttp task,Activity cxt) {
		// The short forms default to no dialog and a cancelable one.
		this(bean,task, cxt, false, true);
	}

	public HttpTask(HttpBean bean,IHttp task,Fragment cxt) {
		this(bean,task, cxt, false, true);
	}

	public HttpTask(HttpBean bean,IHttp task,Service cxt) {
		this(bean,task, cxt, false, true);
	}

    public HttpTask(HttpBean bean,IHttp task,Activity cxt,boolean showBufferDialog) {
		this(bean,task, cxt, showBufferDialog, true);
	}
	
    public HttpTask(HttpBean bean,IHttp task,Fragment cxt,boolean showBufferDialog) {
		this(bean,task, cxt, showBufferDialog, true);
	}
	

	@Override
	protected Void doInBackground(HttpBean... params) {
		
		// Uses the cached connectivity flag first. Only when it reads false does HttpConfig
		// refresh it from the application and the flag get read again.
		boolean networkAvailable =false;
		if(HttpConfig.getIS_CONNECTED()){
			networkAvailable =true;
		}else{
			HttpConfig.getNetworkInfo(BaseApplication.getInstance());
			networkAvailable =HttpConfig.getIS_CONNECTED();
		}
		
		// When offline, neither the request nor doHttpInBackground runs. succeeded stays false, so
		// onPostExecute reports a failure.
		if(networkAvailable){
		HttpUtil.excute(bean);
		// excute returns nothing and only logs its own errors. Success is therefore whatever
		// doHttpInBackground concludes from the bean's response fields.
		succeeded = task.doHttpInBackground(bean,cxt);
		}else{
			logger.e("----network is disconnect--cancel http request--");
		}
		
		return null;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after a cancel, so neither the success nor
		// the failure callback runs then.
		task.onHttpCancelled(bean,cxt);
	}

	@Override
	protected void onPostExecute(Void result) {
		if(cxt!=null){
		boolean needRun=false;
		// A fragment gets callbacks only while visible, an activity only while not finishing, and
		// a service always.
		if(cxt instanceof Fragment){
			Fragment f=(Fragment) cxt;
		   needRun=f.isVisible();
		}else if(cxt instanceof Activity){
			Activity activity=(Activity) cxt;
			if(!activity.isFinishing()){
				needRun=true;
			}else{
				needRun=false;
			}
		}else if(cxt instanceof Service){
			needRun=true;
		}
		
		if(needRun){
		if (succeeded) 
			task.onHttpExecuteSuccess(bean,cxt);
		else 
			task.onHttpExecuteFailed(bean,cxt);
		}else{
        logger.e("-------不用执行onPostExecute方法了...");		
		}
		
		// Runs whether or not the callbacks ran, so the dialog of a finishing activity is still
		// dismissed.
		if(showBufferDialog){//只有显示了等待对话框,这下面才需要dismiss对话框
		//移除对话框
		if(cxt instanceof BaseActivity){
			 ((BaseActivity)cxt).dismissLoading();
		 }else if(cxt instanceof BaseFragmentActivity){
			  ((BaseFragmentActivity)cxt).dismissLoading();
		 }else if(cxt instanceof BaseFragment){
			  ((BaseFragment)cxt).dismissLoading();
		 }
		}
	
	}else{
		// With no owner, neither the callbacks nor the dialog dismissal run.
		logger.e("------cxt------is---null--");
	}
	}

	@Override
	protected void onPreExecute() {
		if(cxt!=null){
			if(showBufferDialog){
				//显示加载中对话框
				 if(cxt instanceof BaseActivity){
					 ((BaseActivity)cxt).showLoading(bufferDialogCancelable);
				 }else if(cxt instanceof BaseFragmentActivity){
					  ((BaseFragmentActivity)cxt).showLoading(bufferDialogCancelable);
				 }else if(cxt instanceof BaseFragment){
					  ((BaseFragment)cxt).showLoading(bufferDialogCancelable);
				 }
			}
		}
		// Called even when cxt is null, unlike the callbacks in onPostExecute.
		task.onHttpPreExecute(bean,cxt);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		logger.e(values);
	}

}
