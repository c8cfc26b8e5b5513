/*
 * Converts between JSON and model objects with a plain Gson instance, and copies fields between
 * two objects by reflection. Parse failures are logged and returned as null rather than thrown.
 */
package com.cyravan.chetuanapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.rl01.lib.utils.logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ModelUtil {

	private static final Gson gson = new Gson();

	/**
	 * Gson 解析；null / JsonNull 返回 null。传入整个回复时，字段取自顶层（与 code、msg 并列）。
	 */
	public static <T> T jsonToModel(JsonElement json, Class<T> clazz) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			logger.e(e);
			return null;
		}
	}

	public static String modelToJsonStr(Object model) {
		return gson.toJson(model);
	}

	/**
	 * 把 src 中与 dst 同名、同类型的字段值复制到 dst
	 */
	public static void translate(Object src, Object dst) {
		if (src == null || dst == null) {
			return;
		}
		// Walks dst's class chain so that inherited fields are filled too. Static and final fields
		// are skipped.
		for (Class<?> c = dst.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field dstField : c.getDeclaredFields()) {
				int mod = dstField.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				Field srcField = findField(src.getClass(), dstField.getName());
				// A src field is copied only if its type is assignable to the dst field's type, so
				// an int field is not copied into an Integer field. Object values are copied as
				// the same reference, not as deep copies.
				if (srcField == null || !dstField.getType().isAssignableFrom(srcField.getType())) {
					continue;
				}
				try {
					srcField.setAccessible(true);
					dstField.setAccessible(true);
					dstField.set(dst, srcField.get(src));
				} catch (Exception e) {
					logger.e(e);
				}
			}
		}
	}

	private static Field findField(Class<?> c, String name) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				// The nearest declaration wins, so a subclass field hides a superclass field of
				// the same name. A static match is skipped and the search continues upward.
				Field f = c.getDeclaredField(name);
				if (!Modifier.isStatic(f.getModifiers())) {
					return f;
				}
			} catch (NoSuchFieldException e) {
				// 继续查父类
			}
		}
		return null;
	}
}
