package com.rl01.lib.utils;

import android.os.Environment;

import com.rl01.lib.BaseApplication;

import java.io.File;

/**
 * The app's folders: under <external storage>/<package>/ when external storage is mounted,
 * otherwise under the app's files folder. Each getter creates its folder and ends with "/".
 */
public class DirUtils {

	private static DirUtils instance = null;

	public static synchronized DirUtils getInstance() {
		if (instance == null) {
			instance = new DirUtils();
		}
		return instance;
	}

	public void initFolder() {
		getCachePhotoPath();
		getDisplayPath();
	}

	/** Image cache and working copies of photos. */
	public String getCachePhotoPath() {
		return folder("cache/photo/");
	}

	/** Pictures the user saves to keep. */
	public String getDisplayPath() {
		return folder("photo/");
	}

	private String folder(String name) {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = new File(Environment.getExternalStorageDirectory(), BaseApplication.getPackName());
		} else {
			root = BaseApplication.getInstance().getFilesDir();
		}
		File dir = new File(root, name);
		if (!dir.exists() && !dir.mkdirs()) {
			logger.e("cannot create folder " + dir);
		}
		return dir.getAbsolutePath() + "/";
	}
}
