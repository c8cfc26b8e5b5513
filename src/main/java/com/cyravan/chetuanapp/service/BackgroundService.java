/*
 * Finds the user's city in the background and stores it. A start with ACTION_START_LOCATION sets
 * status 2, then looks up the newest last-known location and its locality on a worker thread. Back
 * on the service's handler, it asks the server for that city's id. On success the city is stored
 * through storeLocationCity. A missing location, missing city name, failed request or empty cityId
 * sets status 3, broadcasts ACTION_LOCATION_FAILED and stops the service. No fresh location fix is
 * requested, so the result is only as recent as the last cached fix.
 */
package com.cyravan.chetuanapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.util.Constants;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * 后台定位：取最近一次位置，经 Geocoder 得到城市名，再向服务端查询城市 id（findCityIdByName）。
 * 定位状态：2 定位中，3 失败，4 成功（MyPrefer.storeLocationCity）。
 */
public class BackgroundService extends Service {

	/**
	 * The Handler is created when the service is constructed, which happens on the main thread, so
	 * posting to it brings the worker's result back to the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any other start, including a null intent, stops the service at once. START_NOT_STICKY
		// keeps the system from restarting the service with a null intent.
		if (intent != null && Constants.ACTION_START_LOCATION.equals(intent.getAction())) {
			startLocation();
		} else {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void startLocation() {
		MyPrefer.getInstance().saveCurrentLocationStatus(2);
		new Thread() {
			@Override
			public void run() {
				// getCityName can block on location and geocoder I/O, which is why it runs off the
				// main thread.
				final String cityName = getCityName();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (StringUtils.isNull(cityName)) {
							onLocationFailed();
						} else {
							findCityIdByName(cityName);
						}
					}
				});
			}
		}.start();
	}

	/** 最近一次位置所在的城市名，取不到时返回 null */
	private String getCityName() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Across all enabled providers, the fix with the latest timestamp wins. For
				// example, a GPS fix from 10 seconds ago beats a network fix from a minute ago.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null) {
				logger.e("----no last known location----");
				return null;
			}
			// Locale.CHINA asks the geocoder for Chinese-language place names, and only the first
			// result is requested. A geocoder I/O error falls into the catch block and returns
			// null.
			List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(best.getLatitude(),
					best.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				// getLocality can itself be null, which the caller treats as a failure.
				return addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			logger.e(e);
		}
		return null;
	}

	/** 请求 data {"cityName"}，回复 dataList {"cityId", "cityName"} */
	private void findCityIdByName(final String cityName) {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("cityName", cityName);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("findCityIdByName"));
		new HttpTask(bean, new MyHttp() {
			@Override
			public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
				super.onHttpExecuteSuccess(bean, cxt);
				JSONObject data = JsonUtils.getJSONObject(bean.getResponseJson(), "dataList");
				String cityId = JsonUtils.getString(data, "cityId");
				String name = JsonUtils.getString(data, "cityName");
				if (StringUtils.isNull(cityId)) {
					onLocationFailed();
					return;
				}
				// The server's spelling of the city name is preferred; the geocoded name is used
				// only when the reply has none. The service stops once the city is stored.
				MyPrefer.getInstance().storeLocationCity(StringUtils.isNull(name) ? cityName : name, cityId);
				stopSelf();
			}

			@Override
			public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
				onLocationFailed();
			}
		}, this);
	}

	private void onLocationFailed() {
		MyPrefer.getInstance().saveCurrentLocationStatus(3);
		sendBroadcast(new Intent(Constants.ACTION_LOCATION_FAILED));
		stopSelf();
	}
}
