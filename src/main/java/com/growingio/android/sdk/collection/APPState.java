/*
 * Process-wide singleton holding the application context, package name, account id, a main-looper
 * Handler, a weak reference to the current activity and a sparse table of custom values that
 * EventFactory copies into events. initialize must run before getInstance returns anything but
 * null. Each initialize call builds a new instance and overwrites the static package name and
 * account id, so callers holding an older instance keep seeing their own context and handler.
 */
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.growingio.android.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;

public class APPState {

	public static final String TAG = "GrowingIO.APPState";
	private static final Object mInstanceLock = new Object();
	/**
	 * Static but written by the constructor, so it reflects the most recent initialize call.
	 */
	private static String mSPN;
	/**
	 * Held weakly so a finished activity can still be collected; once it is, getCurrentActivity
	 * returns null.
	 */
	private WeakReference<Activity> mCurrentActivity;
	private Point mFloatPoint;
	private Context mGlobalContext;
	private static APPState sInstance = null;
	private Handler mUIHandler;

	/**
	 * Static so getAccountId works without an instance; it holds the value passed to the latest
	 * initialize.
	 */
	private static String mAccountId = "";
	private DeviceUUIDFactory mDeviceUUIDFactory;


	private APPState(final Context context, final String accountId) {
		// The application context is kept instead of the caller's, so the singleton never pins an
		// Activity.
		mGlobalContext = context.getApplicationContext();
		mSPN = mGlobalContext.getPackageName();
		mAccountId = accountId;
		// Bound to the main looper whatever thread calls initialize, so posted work runs on the UI
		// thread.
		mUIHandler = new Handler(Looper.getMainLooper());
		mDeviceUUIDFactory = new DeviceUUIDFactory(context);
	}

	public String getSPN() {
		return mSPN;
	}

	public Handler getUIHandler() {
		return mUIHandler;
	}


	public static String getAccountId() {
		return mAccountId;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity == null ? null : mCurrentActivity.get();
	}

	public void setCurrentActivity(final Activity newCurrent) {
		// Passing null stores a reference to null, which getCurrentActivity reports as null.
		mCurrentActivity = new WeakReference<Activity>(newCurrent);
	}

	public Context getGlobalContext() {
		return mGlobalContext;
	}

	public static APPState getInstance() {
		return sInstance;
	}

	public static void initialize(final Context context, final String accid) {
		sInstance = new APPState(context, accid);
	}

	public boolean isWifiOnline() {
		boolean online = false;

		try {
			final ConnectivityManager connMan = (ConnectivityManager) mGlobalContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo wifi = connMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// A connecting Wi-Fi network already counts as online; a device without Wi-Fi gives a
			// null NetworkInfo and reads as offline.
			online = wifi != null && wifi.isConnectedOrConnecting();
			LogUtil.v("GrowingIO.APPState", "ConnectivityManager says we "
					+ (online ? "are" : "are not") + " online");
		} catch (final SecurityException e) {
			LogUtil.v("GrowingIO.APPState",
					"Don't have permission to check connectivity, will assume we are offline");
			online = false;
		}

		return online;
	}


	/**
	 * Keys are slot numbers; EventFactory.patchCS writes slot k under the name "cs" plus k+1.
	 */
	private SparseArray<String> mCSParams = new SparseArray<String>(10);

	void setCS(int i, String value) {
		mCSParams.put(i, value);
	}
	SparseArray getCS() {
		return mCSParams;
	}

	/**
	 * Special device identifier
	 * @return 1 or 2 for the two known device UUIDs, otherwise 0
	 */
	public int specialDevice(){
		String deviceId = mDeviceUUIDFactory.getDeviceUuid().toString();
		return "bb3c56bb-adee-3017-b792-bc5bc20ca0b3".equals(deviceId) ? 1 : "4b696b83-d464-30de-a2f3-0018d8272420".equals(deviceId) ? 2 : 0;
	}
}
