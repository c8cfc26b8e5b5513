/*
 * Checks the null-tolerant getters of JsonUtils and the null and phone rules of StringUtils.
 */
package com.rl01.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JsonUtils on missing keys and null containers; StringUtils' null and phone rules. */
@RunWith(RobolectricTestRunner.class)
public class LibUtilsTest {

	@Test
	public void jsonUtilsToleratesMissingKeysAndNullObjects() throws Exception {
		// Holds a string number, a JSON null and a one-item array, so the getters meet each edge
		// case.
		JSONObject json = new JSONObject("{\"name\":\"张三\",\"count\":\"12\",\"none\":null,\"list\":[{\"a\":1}]}");
		assertEquals("张三", JsonUtils.getString(json, "name"));
		assertEquals("", JsonUtils.getString(json, "missing"));
		// A JSON null reads as "", like a missing key or a null object.
		assertEquals("", JsonUtils.getString(json, "none"));
		assertEquals("", JsonUtils.getString(null, "name"));

		// "12" is a string in the JSON yet reads as the int 12; a missing key or a null object
		// gives 0.
		assertEquals(12, JsonUtils.getInt(json, "count"));
		assertEquals(0, JsonUtils.getInt(json, "missing"));
		assertEquals(0, JsonUtils.getInt(null, "count"));

		JSONArray list = JsonUtils.getJSONArray(json, "list");
		assertEquals(1, JsonUtils.getInt(JsonUtils.getJSONObject(list, 0), "a"));
		assertNull(JsonUtils.getJSONArray(json, "missing"));
		assertNull(JsonUtils.getJSONArray(null, "list"));
		// Index 5 is past the one-item array and yields null.
		assertNull(JsonUtils.getJSONObject(list, 5));
		// The casts pick the array or the object overload of getJSONObject.
		assertNull(JsonUtils.getJSONObject((JSONArray) null, 0));
		assertNull(JsonUtils.getJSONObject((JSONObject) null, "x"));
	}

	@Test
	public void stringUtilsNullAndPhoneRules() {
		assertTrue(StringUtils.isNull(null));
		assertTrue(StringUtils.isNull(""));
		// The text "null" counts as null, while " a" does not.
		assertTrue(StringUtils.isNull("null"));
		assertFalse(StringUtils.isNull(" a"));
		assertEquals("", StringUtils.nullToString(null));

		// A phone is exactly 11 digits starting with 1: 10 or 12 digits, a leading 2, a letter or
		// null all fail.
		assertTrue(StringUtils.isPhone("13800138000"));
		assertFalse(StringUtils.isPhone("1380013800"));
		assertFalse(StringUtils.isPhone("138001380001"));
		assertFalse(StringUtils.isPhone("23800138000"));
		assertFalse(StringUtils.isPhone("1380013800a"));
		assertFalse(StringUtils.isPhone(null));
	}
}
