/*
 * Builds the JSON event objects the collector sends. Each event starts from a common object with
 * session id, timestamp, package name and, for an Activity context, its simple class name, then
 * adds a type code under "t" plus type-specific fields. Visit and page events also copy the custom
 * values held by APPState, so APPState.initialize must run first. Network, location and bluetooth
 * builders return null when a needed permission is missing, and location also when no reading
 * exists. ActionCalculator walks an activity's hooked view tree, remembering views already
 * reported so each later pass emits only new impressions plus any views currently being pressed.
 */
package com.growingio.android.sdk.collection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.utils.LogUtil;
import com.growingio.android.sdk.utils.PermissionUtil;
import com.growingio.android.sdk.utils.Util;
import com.growingio.android.sdk.utils.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(11)
public class EventFactory {
	private static APPState getAPPState() {
		return APPState.getInstance();
	}

	private static final String TAG = "GrowingIO.EventFactory";

	/**
	 * Copies every custom slot into the event, shifting the key by one: setCS(0, "vip") yields
	 * "cs1":"vip". A JSON error stops the copy but keeps the fields already added.
	 */
	private static void patchCS(JSONObject jsonObject) {
		try {
			SparseArray sparseArray = getAPPState().getCS();
			for (int i = 0; i < sparseArray.size(); i++) {
				int key = sparseArray.keyAt(i);
				// The array is raw, so get returns Object and a null value becomes the text
				// "null".
				String value = String.valueOf(sparseArray.get(key));
				jsonObject.put("cs"+String.valueOf(key+1), value);
			}
		} catch (JSONException e) {
			LogUtil.d(TAG, "patch cs value error: ", e);
		}
	}
	/**
	 * Fields shared by every event. "tm" is the build time; callers that need another time
	 * overwrite it. "p" is added only when the context is an Activity, so events built from an
	 * application context carry no page name.
	 */
	static JSONObject getCommonPropertyObject(final Context context) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("s", SessionManager.getSessionId());
			jsonObject.put("tm", System.currentTimeMillis());
			final String packageName = context.getApplicationContext().getPackageName();
			jsonObject.put("d", packageName);
			if (context instanceof Activity) {
				jsonObject.put("p", context.getClass().getSimpleName());
			}
		} catch (final JSONException e) {
			LogUtil.d(TAG, "generate common event property error", e);
		}
		return jsonObject;
	}

	/**
	 * Visit event: custom slots, locale, screen size in pixels, device brand and model, phone
	 * flag, OS version, app version name and a fixed SDK version string.
	 */
	static JSONObject obtainVisitEvent(final Context context) {
		JSONObject jsonObject = getCommonPropertyObject(context);
		try {
			jsonObject.put("t", "vst");
            patchCS(jsonObject);
			jsonObject.put("b", "native");
			jsonObject.put("l", Locale.getDefault().toString());
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			final WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
			manager.getDefaultDisplay().getMetrics(displayMetrics);
			jsonObject.put("sh", displayMetrics.heightPixels);//height
			jsonObject.put("sw", displayMetrics.widthPixels);//width
			// Null Build fields are replaced with "UNKNOWN" so the keys are always present.
			jsonObject.put("db", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
			jsonObject.put("dm", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
			jsonObject.put("ph", isPhone(context) ? 1 : 0);
			jsonObject.put("os", "android");
			jsonObject.put("osv", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);

			final PackageManager packageManager = context.getPackageManager();
			jsonObject.put("cv",packageManager.getPackageInfo(context.getPackageName(),0).versionName);
			jsonObject.put("av","0.6.2-1511251653");

		} catch (final JSONException e) {
			LogUtil.d(TAG, "generation the Visit Event error", e);
		}
		catch (PackageManager.NameNotFoundException ne){
			LogUtil.d(TAG, "get PackageInfo error", ne);
		}
		return jsonObject;
	}

	/**
	 * Picks the most plausible location among several last-known readings, ranking them by age
	 * first, then accuracy, then provider.
	 */
	private static class LocationChooser {
		private static final int TWO_MINUTES = 1000 * 60 * 2;
		private List<Location> mLocations;
		private Location mBestLocation;

		private LocationChooser(final List<Location> pLocations) {
			mLocations = pLocations;
		}

		Location getBestLocation() {
			// An empty list gives null. The first entry may itself be null, because
			// getLastKnownLocation can return null; isBetterLocation then lets any later non-null
			// reading replace it.
			if (mLocations.size() == 0)return null;
			mBestLocation = mLocations.get(0);
			if (mLocations.size() == 1) {
				return mBestLocation;
			}
			// Each candidate is compared only with the current winner, so the result depends on
			// list order when readings tie.
			for (int i = 1; i < mLocations.size(); i++) {
				if (isBetterLocation(mLocations.get(i), mBestLocation)) {
					mBestLocation = mLocations.get(i);
				}
			}
			return mBestLocation;
		}

		/**
		 * Returns true when location should replace currentBestLocation. A reading more than
		 * 120000 ms newer always wins and one more than 120000 ms older always loses; otherwise
		 * accuracy decides. Example: a reading 30 s newer with accuracy 50 against 20 has delta
		 * 30, so it is less accurate but not by more than 200, and it wins only if both come from
		 * the same provider.
		 */
		protected boolean isBetterLocation(final Location location, final Location currentBestLocation) {
			if (currentBestLocation == null) {
				// A new location is always better than no location
				return true;
			}

			if (location == null) {
				return false;
			}

			// Check whether the new location fix is newer or older
			final long timeDelta = location.getTime() - currentBestLocation.getTime();
			final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			final boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new
			// location
			// because the user has likely moved.
			if (isSignificantlyNewer) {
				return true;
				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				return false;
			}

			// Check whether the new location fix is more or less accurate
			final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			final boolean isLessAccurate = accuracyDelta > 0;
			final boolean isMoreAccurate = accuracyDelta < 0;
			final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same provider
			final boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness and accuracy
			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return true;
			}
			return false;
		}

		/** Checks whether two providers are the same */
		private boolean isSameProvider(final String provider1, final String provider2) {
			// Two null providers count as the same; one null and one named do not.
			if (provider1 == null) {
				return provider2 == null;
			}
			return provider1.equals(provider2);
		}
	}

	/**
	 * Network event: the active connection's type name, the SIM operator code and a mobile
	 * generation label. Returns null without the network-state permission, so callers must check
	 * for null.
	 */
	static JSONObject obtainNetworkEvent(final Context context) {
		JSONObject jsonObject = getCommonPropertyObject(context);
		try {
			jsonObject.put("t", "ntwrk");
			if (PermissionUtil.hasAccessNetworkStatePermission(context)) {
				final ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// With no active network "co" is left out.
				if (cm.getActiveNetworkInfo() != null) {
					jsonObject.put("co", cm.getActiveNetworkInfo().getTypeName());
				}
				final TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if(!TextUtils.isEmpty(telephonyManager.getSimOperator()))
					jsonObject.put("ca", new StringBuffer(telephonyManager.getSimOperator()).insert(3, '-').toString());
				int generation = 0;
				// Maps the radio type to a generation. Any type not listed here, including unknown
				// and Wi-Fi-only cases, falls to 0 and is sent as "UNKNOWN".
				switch (telephonyManager.getNetworkType()){
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						generation = 3;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						generation = 2;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						generation = 4;
						break;
					default:
						generation = 0;
						break;
				}
				jsonObject.put("r",generation == 2 ? "2G" : generation==3 ? "3G" : generation==4 ? "4G": "UNKNOWN");
			} else {
				jsonObject = null;
			}
		} catch (final JSONException e) {
			LogUtil.d(TAG, "generation the Visit Event error", e);
		}
		return jsonObject;
	}

	/**
	 * Location event carrying longitude, latitude and, when known, altitude. Fine permission
	 * queries GPS, passive and, with internet permission, network providers and picks the best
	 * reading. Coarse permission plus internet queries only the network provider. Any other
	 * permission set returns null before anything is read.
	 */
	static JSONObject obtainLocationEvent(final Context context) {
		JSONObject jsonObject = getCommonPropertyObject(context);
		try {
			jsonObject.put("t", "lctn");
			LocationManager locationmanager;
			final List<Location> locations = new ArrayList<Location>();
			Location bestLocation = null;
			if (PermissionUtil.hasAccessFineLocationPermission(context)) {
				locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (locationmanager != null) {
					// Null readings are added as they are; LocationChooser skips past them.
					locations.add(locationmanager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
					if (PermissionUtil.hasInternetPermission(context)) {
						locations.add(locationmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
					}
					locations.add(locationmanager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
					bestLocation = new LocationChooser(locations).getBestLocation();
				}
			} else if (PermissionUtil.hasAccessCoarseLocationPermission(context)
					&& PermissionUtil.hasInternetPermission(context)) {
				locationmanager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				bestLocation = locationmanager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} else {
				return null;
			}
			if (bestLocation != null) {
				jsonObject.put("lg", bestLocation.getLongitude());
				jsonObject.put("lt", bestLocation.getLatitude());
				if(bestLocation.hasAltitude())
					jsonObject.put("al", bestLocation.getAltitude());
			} else {
				// No usable reading from any provider also yields null rather than an event
				// without coordinates.
				jsonObject = null;
			}
		} catch (final JSONException e) {
			LogUtil.d(TAG, "generation the Visit Event error", e);
		}
		return jsonObject;
	}

	/**
	 * Bluetooth event with "bt" true only when an adapter exists and is enabled; a device without
	 * an adapter reports false, and missing Bluetooth permission yields null.
	 */
	static JSONObject obtainBluetoothEvent(final Context context) {
		JSONObject jsonObject = getCommonPropertyObject(context);
		try {
			jsonObject.put("t", "bltth");
			if (PermissionUtil.hasBlueToothPermission(context)) {
				BluetoothAdapter bluetoothAdapter;
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter != null) {
					jsonObject.put("bt", bluetoothAdapter.isEnabled());
				} else {
					jsonObject.put("bt", false);
				}
			} else {
				jsonObject = null;
			}
		} catch (final JSONException e) {
			LogUtil.d(TAG, "generation the Visit Event error", e);
		}
		return jsonObject;
	}

	/**
	 * Page event for an activity; ptm is the page time that ActionCalculator later stamps on its
	 * impression, click and touch events.
	 */
	static JSONObject obtainPageEvent(final Activity activity, final long ptm) {
		JSONObject jsonObject = getCommonPropertyObject(activity);
		try {
			jsonObject.put("t", "page");
            patchCS(jsonObject);
			// Overwrites the common "tm" with the page time so page and action events share one
			// timestamp.
			jsonObject.put("tm", ptm);
			// getCallingActivity is non-null only when the activity was started for a result, so
			// "rp" appears only in that case.
			if (activity.getCallingActivity() != null) {
				jsonObject.put("rp", activity.getCallingActivity().getClassName());
			}
			// Any orientation other than portrait, including undefined or square, is reported as
			// LANDSCAPE.
			jsonObject.put("o", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" : "LANDSCAPE");
		} catch (final JSONException e) {
			LogUtil.d(TAG, "generate page event error", e);
		}
		return jsonObject;
	}

	/**
	 * Support event built from GrowingSupportEvent counters; unlike the others it carries no
	 * common fields, so it has no session or timestamp.
	 */
	static JSONObject obtainGrowingSupportEvent() {
		GrowingSupportEvent gse = GrowingSupportEvent.getInstance();
		JSONObject gseObj = new JSONObject();
		try {
			gseObj.put("t", "gse");
			gseObj.put("packageTotalSize", gse.getTotalDataSize());
			gseObj.put("appRunningTotalTime", gse.getTotalTime());
			gseObj.put("sizePerMin", gse.getPreMinuteDataSize());
		} catch (JSONException error) {
			error.printStackTrace();
		}
		return gseObj;
	}

	@SuppressWarnings("deprecation")
	private static boolean isPhone(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final int type = tm.getPhoneType();
		return type != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Per-activity scanner tied to one page time. Its maps live as long as the instance, so a view
	 * reported once is not reported again by later obtainImpress calls on the same calculator.
	 */
	public static class ActionCalculator {
		private Activity mActivity;
		private long mPtm;
		private ViewGroup mHookedViewGroup;
		/**
		 * Keys are xpath plus "$" plus the view hash; values are the impression objects already
		 * sent, reused as click entries.
		 */
		private Map<String, JSONObject> mImpressedViews = new LinkedHashMap<String, JSONObject>();
		private Map<String, JSONObject> mListImpressedViews = new LinkedHashMap<String, JSONObject>();
		private JSONArray mNewImpressViews = new JSONArray();
		private JSONArray mClickViews;
		private JSONArray mListViewChildImpressedJSONArray = new JSONArray();
		/**
		 * Counts impressions created by this calculator, so "gi" rises in discovery order starting
		 * at 0.
		 */
		private int mIndexInController;
		static final String TAG = "GrowingIO.EventFactory.ActionCalculator";
		private Map<View, ListViewImpressCalcModel> mHookedListView = new LinkedHashMap<View, ListViewImpressCalcModel>();

		public ActionCalculator(final Activity activity, final long ptm) {
			mActivity = activity;
			mPtm = ptm;
			mHookedViewGroup = HookedViewGroup.findHookedViewGroup(activity);
		}

		private Handler getUIHandler() {
			return APPState.getInstance().getUIHandler();
		}

		/**
		 * Scans the hooked tree once and returns a pair of impression event and click event,
		 * either side null when nothing new was found or nothing was pressed. Returns null only
		 * when building the JSON fails.
		 */
		public Pair<JSONObject,JSONObject> obtainImpress() {
			JSONObject jsonObject = null,clickObject = null;
			try {
				// Reset on each call so a pass reports only its own new impressions and clicks,
				// while mImpressedViews keeps its history.
				mNewImpressViews = new JSONArray();
				mClickViews = new JSONArray();

				// The scan starts at the hooked group's first child, whose path is "MainWindow/"
				// plus its class name and "[0]"; the hooked group must exist and have that child.
				traverseViews(mHookedViewGroup.getChildAt(0),"MainWindow/" +mHookedViewGroup.getChildAt(0).getClass().getSimpleName()+"[0]");

				if (mNewImpressViews.length() > 0) {
					jsonObject = EventFactory.getCommonPropertyObject(mActivity);
					jsonObject.put("t", "imp");
					jsonObject.put("ptm", mPtm);
					jsonObject.put("e", mNewImpressViews);
				}
				if (mClickViews.length() > 0) {
					clickObject = EventFactory.getCommonPropertyObject(mActivity);
					clickObject.put("t", "clck");
					clickObject.put("ptm", mPtm);
					clickObject.put("e", mClickViews);
				}
				return new Pair<JSONObject, JSONObject>(jsonObject,clickObject);
			} catch (final JSONException e) {
				LogUtil.d(TAG, "generate page event error", e);
			}
			return null;
		}

		/**
		 * Depth-first and post-order: children are visited before the view itself, so each path
		 * extends its parent's, e.g. "MainWindow/FrameLayout[0]/LinearLayout[0]/TextView[2]", with
		 * the bracket index taken from ViewHelper.viewIndex.
		 */
		private void traverseViews(final View view,final String xpath) {

			if (view instanceof ViewGroup) {
				final ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					int referenceIndex = ViewHelper.viewIndex(group, child, i);
					String childXPath = xpath + "/" + child.getClass().getSimpleName() + "["+referenceIndex+"]";
					traverseViews(child,childXPath);
				}
			}

			// Hidden or zero-size views are skipped rather than recorded, so they can still
			// produce an impression in a later pass once they appear.
			if (view.getVisibility() == View.VISIBLE && view.getWidth() > 0 && view.getHeight() > 0){
        String key = xpath+"$"+Util.hashView(view);

				// The hash is part of the key, so the same path holding different content counts
				// as a new impression.
				if (!mImpressedViews.containsKey(key)) {
					JSONObject jsonObject = genImpressedObj(xpath, view);
					mImpressedViews.put(key, jsonObject);
					mNewImpressViews.put(jsonObject);
				}

				// A click is a view that is pressed and clickable at the moment of the scan. The
				// entry is the stored impression object itself, possibly from an earlier pass, so
				// its "tm" is the first-seen time.
				if (view.isPressed() && view.isClickable()){
					JSONObject click = mImpressedViews.get(key);
					mClickViews.put(click);
				}
			}

		}

		/**
		 * Describes one view: path, class name, discovery index, time, content from ViewHelper,
		 * resource entry name when the id resolves, and for images a source property. Returns null
		 * if JSON building fails.
		 */
		private JSONObject genImpressedObj(final String viewPath, final View view) {
			JSONObject e = new JSONObject();
			try {
				String cls = view.getClass().getSimpleName();
				e.put("x", viewPath);
				e.put("n", cls);
				e.put("gi", mIndexInController++);
				e.put("tm", System.currentTimeMillis());
				e.put("v", ViewHelper.viewContent(view));
				int viewId = view.getId();
				if (viewId!=View.NO_ID){
					try {
						// An id that is not a resource throws NotFoundException; it is ignored and
						// "en" is left out.
						String idString = mActivity.getResources().getResourceEntryName(viewId);
						if (!TextUtils.isEmpty(idString)){
							e.put("en",idString);
						}
					}catch (Resources.NotFoundException notFoundException){
						// ignore
					}
				}
				if (view instanceof ImageView){
					try {
						// Reads the private ImageView fields mUri and then mResource by
						// reflection; if the platform lacks them the error is logged and "ep" is
						// omitted.
						Field mUri = ImageView.class.getDeclaredField("mUri");
						mUri.setAccessible(true);
						Uri imgUri = (Uri) mUri.get(view);
						String uri = null;
						if (imgUri == null){
							Field mResource = ImageView.class.getDeclaredField("mResource");
							mResource.setAccessible(true);
							Integer resource = mResource.getInt(view);
							// A resource id of 0 means no resource was set, so no name is looked
							// up.
							if (resource.intValue()!=0){
								uri = mActivity.getResources().getResourceEntryName(resource);
							}
						}else{
							uri = imgUri.toString();
						}
						if (!TextUtils.isEmpty(uri)){
							JSONObject property = new JSONObject();
							property.put("src",uri);
							JSONArray propertyArray = new JSONArray();
							propertyArray.put(property);
							e.put("ep",propertyArray);
						}
					} catch (NoSuchFieldException error) {
						LogUtil.d(TAG, "get image uri error", error);
					} catch (IllegalAccessException error) {
						LogUtil.d(TAG, "get image uri error", error);
					}

				}
				return e;
			} catch (final JSONException error) {
				LogUtil.d(TAG, "generate impress view error", error);
			}
			return null;
		}

		/**
		 * Folds the visible content under a view into an int: each non-empty TextView contributes
		 * code * 37 plus its text hash, each BitmapDrawable image its bitmap hash, and groups add
		 * each child's result to the running code. With code 0 and two text children a and b the
		 * result is 38*h(a) + h(b), wrapping on overflow.
		 */
		private static int genChildViewHashcode(View view,int code){
			if (view instanceof ViewGroup){
				ViewGroup group = (ViewGroup) view;
				for (int i=0; i<group.getChildCount(); i++){
					code += genChildViewHashcode(group.getChildAt(i),code);
				}
			}else if (view instanceof TextView){
				TextView textView = (TextView) view;
				CharSequence text = textView.getText();
				if (!TextUtils.isEmpty(text)){
					code = code * 37 + text.toString().hashCode();
				}
			}else if (view instanceof ImageView){
				ImageView imageView = (ImageView) view;
				Drawable drawable = imageView.getDrawable();
				if (drawable != null && drawable instanceof BitmapDrawable){
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					code = code * 37 + Util.hashBitmap(bitmap);
				}
			}
			return code;
		}

		/**
		 * Touch event carrying the given touch points and this calculator's page time.
		 */
		JSONObject obtainTouch(final JSONArray touchPoints) {
			JSONObject jsonObject = getCommonPropertyObject(mActivity);
			try {
				jsonObject.put("t", "tch");
				jsonObject.put("ptm", mPtm);
				jsonObject.put("tp", touchPoints);
			} catch (final JSONException e) {
				LogUtil.d(TAG, "generate touch event error", e);
			}
			return jsonObject;
		}
	}

	/**
	 * Plain holders pairing a list-like view with its xpath; they carry data only.
	 */
	static class AbsListViewImpressCalcModel {
		AbsListView mAbsListView;
		String mXPath;
	}
	static class ListViewImpressCalcModel{
		View mView;
		String mXPath;
	}
	static class RecyclerViewImpressCalcModel{
		RecyclerView mRecyclerView;
		String mXPath;
	}
}
