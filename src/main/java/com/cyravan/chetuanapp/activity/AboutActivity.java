/*
 * Shows the about screen, setting its title and filling the version text view with the installed
 * package's version name.
 */
package com.cyravan.chetuanapp.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.rl01.lib.utils.logger;

public class AboutActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);
		// 设置标题
		setMyTitle(R.string.title_about);

		TextView tv = (TextView) findViewById(R.id.version);
		tv.setText(getVersion());
		
	}
	
	/**
	 * Reads versionName from the PackageManager for this package; on any exception it logs and
	 * returns "1.0" without the 版本 prefix.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return "版本 " + info.versionName;
		} catch (Exception e) {
			logger.e(e);
			return "1.0";
		}
	}

}
