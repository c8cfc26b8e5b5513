package com.rl01.lib;

import android.app.Application;

import com.cyravan.chetuanapp.db.HistoryTable;
import com.rl01.lib.cache.CacheDbHelper;
import com.rl01.lib.http.HttpConfig;
import com.rl01.lib.image.IImage;

public class BaseApplication extends Application {

	private static BaseApplication instance = null;

	@Override
	public void onCreate() {
		// Set before anything else: IImage's static options and every helper read it.
		instance = this;
		super.onCreate();
		HttpConfig.getNetworkInfo(this);
		IImage.init(this);
		CacheDbHelper.addTable(new HistoryTable());
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static String getPackName() {
		return instance.getPackageName();
	}

	/** R.id value of the view id with this name, 0 if there is none. */
	public static int getChildId(String name) {
		return instance.getResources().getIdentifier(name, "id", getPackName());
	}

	/** R.drawable value of the drawable with this name, 0 if there is none. */
	public static int getChildDrawableId(String name) {
		return instance.getResources().getIdentifier(name, "drawable", getPackName());
	}

	/** BaseActivity finishes itself on resume while this is true. */
	public boolean isNeedFinishActivity() {
		return false;
	}
}
