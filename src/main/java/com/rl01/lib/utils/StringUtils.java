package com.rl01.lib.utils;

import java.net.URLEncoder;

public class StringUtils {

	/** True for null, "" and the text "null" (how a missing value often arrives). */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	public static boolean notNull(String str) {
		return !isNull(str);
	}

	public static String nullToString(String str) {
		return str == null ? "" : str;
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isPhone(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	/** A person's name: 2 to 20 Chinese characters or letters (spaces and "·" inside allowed). */
	public static boolean isPeopleName(String str) {
		return str != null && str.matches("[\\u4e00-\\u9fa5a-zA-Z][\\u4e00-\\u9fa5a-zA-Z ·]{0,18}[\\u4e00-\\u9fa5a-zA-Z]");
	}

	/** A numeric verification code of 4 to 6 digits. */
	public static boolean isCode(String str) {
		return str != null && str.matches("\\d{4,6}");
	}

	/** The text URL-encoded as UTF-8; the text itself if it cannot be encoded. */
	public static String getEncodeText(String str) {
		try {
			return URLEncoder.encode(nullToString(str), "UTF-8");
		} catch (Exception e) {
			logger.e(e);
			return str;
		}
	}
}
