/*
 * Keeps one shared SharedPreferences store for the chosen city, the GPS city, a location status
 * code, the phone, the name, the user as JSON and a photo version. Each write commits at once.
 * Both location writers then broadcast ACTION_LOCATION_CHANGE, so receivers read values that are
 * already stored. getLocation resolves one city in order: the chosen city first, then the GPS city
 * when the status is 4, then a default.
 */
package com.cyravan.chetuanapp.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyravan.chetuanapp.model.City;
import com.cyravan.chetuanapp.model.User;
import com.cyravan.chetuanapp.util.Constants;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cn.cyravan.R;
import com.google.gson.JsonParser;
import com.rl01.lib.BaseApplication;
import com.rl01.lib.utils.StringUtils;

import java.util.Date;

public class MyPrefer {
	private SharedPreferences settings;

	private static MyPrefer prefer = null;

	private MyPrefer() {
		settings = BaseApplication.getInstance().getSharedPreferences(
				BaseApplication.getPackName(), Context.MODE_APPEND);
	}

	/**
	 * ctx is not read; the first call builds the instance from the application, and later calls
	 * return that same instance.
	 */
	public static MyPrefer getInstance(Context ctx) {
		if (null == prefer) {
			prefer = new MyPrefer();
		}
		return prefer;
	}
	
	public static MyPrefer getInstance() {
		return getInstance(BaseApplication.getInstance());
	}
	
	/**
	 * This removes every key, including the user and both locations.
	 */
	public void clean() {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.clear();
		settingsEditor.commit();
	}

	public void storeLocation(String mylocationName, String mylocationId) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("mylocationName", mylocationName);
		settingsEditor.putString("mylocationId", mylocationId);
		settingsEditor.commit();

		// The broadcast is sent after the commit so that receivers calling getLocation see the new
		// city.
		Intent i = new Intent(Constants.ACTION_LOCATION_CHANGE);
		BaseApplication.getInstance().sendBroadcast(i);
	}

	public City getLocation() {
		// The status reads as 1 until saveCurrentLocationStatus is called, so the GPS fallback
		// stays off by default.
		int status = getCurrentLocationStatus();
		String cityName = settings.getString("mylocationName", "");
		String cityID = settings.getString("mylocationId", "");
		// status 4: location taken from GPS
		if (StringUtils.isNull(cityName) && 4 == status) {
			cityName = settings.getString("myGpsLocationName", "");
			cityID = settings.getString("myGPsLocationId", "");
		}
		// Only the id decides the default. A name with no id still gets the default name with id
		// "9".
		if(StringUtils.isNull(cityID)) {
			cityName = BaseApplication.getInstance().getString(R.string.defalut_location);
			cityID = "9";
		}
		City city = new City();
		city.cityName = cityName;
		city.cityId = cityID;
		return city;
	}

	public void storeLocationCity(String mylocationName, String mylocationId) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("myGpsLocationName", mylocationName);
		// The reader in getLocation and getLocationCity uses this exact key spelling.
		settingsEditor.putString("myGPsLocationId", mylocationId);
		settingsEditor.commit();
		
		// Setting status 4 lets getLocation fall back to this GPS city whenever no city has been
		// chosen.
		saveCurrentLocationStatus(4);

		Intent i = new Intent(Constants.ACTION_LOCATION_CHANGE);
		BaseApplication.getInstance().sendBroadcast(i);
	}

	/**
	 * The raw GPS values are returned with no default, and both are empty strings if none were
	 * stored.
	 */
	public City getLocationCity() {
		String cityName = settings.getString("myGpsLocationName", "");
		String cityID = settings.getString("myGPsLocationId", "");
		City city = new City();
		city.cityId = cityID;
		city.cityName = cityName;
		return city;
	}
	
	public void savePhone(String phone) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("phone", phone);
		settingsEditor.commit();
	}
	
	public String getPhone() {
		return settings.getString("phone", "");
	}
	
	public void saveName(String name) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("name", name);
		settingsEditor.commit();
	}

	public String getName() {
		return settings.getString("name", "");
	}
	
	public void saveCurrentLocationStatus(int status) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt("LocationStatus", status);
		settingsEditor.commit();
	}
	
	public int getCurrentLocationStatus() {
		return settings.getInt("LocationStatus", 1);
	}
	
	public void saveUser(User user) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		// The user is stored as JSON under the class's simple name, "User".
		settingsEditor.putString(User.class.getSimpleName(), ModelUtil.modelToJsonStr(user));
		settingsEditor.commit();
	}
	
	public User getUser() {
		String user = settings.getString(User.class.getSimpleName(), "");
		return ModelUtil.jsonToModel(new JsonParser().parse(user), User.class);
	}
	
	public void saveUserPhotoVersion(long version) {
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putLong("USER_PHOTO_VERSION", version);
		settingsEditor.commit();
	}
	
	public long getUserPhotoVersion() {
		// With no version stored, each call returns the current time, so two calls can differ.
		return settings.getLong("USER_PHOTO_VERSION", new Date().getTime());
	}
}
