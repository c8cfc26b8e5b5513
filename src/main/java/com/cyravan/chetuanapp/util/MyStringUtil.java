/*
 * Formats strings for display: spaced groups of four characters, and dates in year-month-day form.
 */
package com.cyravan.chetuanapp.util;

public class MyStringUtil {
    /**
     * Adds two spaces after every fourth character except at the end. For example, "123456789"
     * gives "1234  5678  9" and "12345678" gives "1234  5678". Null gives "".
     */
    public static String insertSpace(String content) {
        if (content == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int len = content.length();
        for (int i = 0; i < len; i++) {
            sb.append(content.charAt(i));
            if (i % 4 == 3 && i != len - 1) {
                sb.append("  ");
            }
        }
        return sb.toString();
    }

    /**
     * Takes the text before the first space, splits it on hyphens and joins the first three parts
     * with the year, month and day characters. Input that is null or has fewer than three parts
     * gives "".
     */
    public static String chineseDate(String date) {
        String result = "";
        try {
            String[] dateAndTime = date.split(" ");
            String[] ymd = dateAndTime[0].split("-");
            result = ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日";
        } catch (Exception e) {
        }
        return result;
    }
}
