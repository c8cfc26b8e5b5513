/*
 * Holds one Gson instance with the lenient int and long adapters registered for both the primitive
 * and the boxed types, so a field declared either way is handled the same. fromJson returns
 * Object, and the caller casts the result.
 */
package com.cyravan.chetuanapp.network.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson，整数字段用宽松的 IntegerTypeAdapter / LongTypeAdapter 读取
 */
public class GsonUtils {

	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(int.class, new IntegerTypeAdapter())
			.registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
			.registerTypeAdapter(long.class, new LongTypeAdapter())
			.registerTypeAdapter(Long.class, new LongTypeAdapter())
			.create();

	public static Object fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
