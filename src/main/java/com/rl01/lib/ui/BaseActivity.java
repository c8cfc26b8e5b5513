/*
 * Applies a skin theme when created and reapplies it on each resume, and owns one loading dialog
 * that subclasses show and hide through helpers. On resume it finishes itself instead when the
 * application flags that activities should close and the subclass allows it. Dialog helpers catch
 * and log any exception.
 */
package com.rl01.lib.ui;

import android.app.Activity;
import android.os.Bundle;

import com.rl01.lib.BaseApplication;
import com.rl01.lib.dialog.LoadingDialog;
import com.rl01.lib.utils.logger;

public class BaseActivity extends Activity {

	private LoadingDialog loading =null;
	/**
	 * Stays -1 until onCreate stores what SkinChange.activitySetTheme returns; onResume hands it
	 * back to resumeTheme.
	 */
	private int myTheme=-1;
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the loading dialog is closed while the activity is still
		// alive.
		dismissLoading();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myTheme = SkinChange.activitySetTheme(this);
		loading = new LoadingDialog(this);
	}
	
	public void showLoading(){
		showLoading(true);
	}
	
	public void showLoading(boolean canCancel){
		try {
			// Skips when already showing, so repeated calls keep the first call's cancel settings.
			if(loading!=null&&!loading.isShowing()){
				loading.setCancelable(canCancel);
				loading.setCanceledOnTouchOutside(canCancel);
				loading.show();
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	public void dismissLoading(){
		try {
			if(loading.isShowing()){
				loading.dismiss();
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	public void showRlDialog(int id,Bundle bundle){
		try {
			// Removing first makes showDialog build the dialog again with the new bundle rather
			// than reuse a cached one.
			dismissRlDialog(id);
			showDialog(id, bundle);
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	public void dismissRlDialog(int id){
		try {
			removeDialog(id);
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			BaseApplication baseApplication = (BaseApplication) getApplication();
			if(baseApplication!=null&&baseApplication.isNeedFinishActivity()&&canFinishCurrentActivityOnResume()){
				finish();
			}else{
			    SkinChange.resumeTheme(this,myTheme);
			}
		} catch (Exception e) {
			logger.e(e);
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Subclasses return false to stay open when the application asks activities to finish.
	 */
	protected boolean canFinishCurrentActivityOnResume(){
		return true;
	}
}
