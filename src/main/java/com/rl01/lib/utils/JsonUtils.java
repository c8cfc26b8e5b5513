package com.rl01.lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Readers that accept a null container and a missing key. */
public class JsonUtils {

	/** "" when the object is null or the key is missing or null. */
	public static String getString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/** 0 when the object is null or the key is missing or not a number; numeric strings count. */
	public static int getInt(JSONObject json, String key) {
		if (json == null) {
			return 0;
		}
		return json.optInt(key, 0);
	}

	/** null when the object is null or the key does not hold an array. */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	/** null when the object is null or the key does not hold an object. */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/** null when the array is null or the index does not hold an object. */
	public static JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}
}
