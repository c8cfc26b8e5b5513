package com.rl01.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The text parsed with the pattern; throws if it does not match. */
	public static Date convertStringToDate(String pattern, String text) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
	}
}
