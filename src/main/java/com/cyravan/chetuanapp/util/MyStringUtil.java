package com.cyravan.chetuanapp.util;

public class MyStringUtil {
    public static String insertSpace(String content) {
        if (content == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int len = content.length();
        for (int i = 0; i < len; i++) {
            sb.append(content.charAt(i));
            // Two spaces after every fourth character, except at the end. "123456789" becomes
            // "1234  5678  9", and "12345678" becomes "1234  5678".
            if (i % 4 == 3 && i != len - 1) {
                sb.append("  ");
            }
        }
        return sb.toString();
    }

    /**
     * Expects dash-separated year, month and day before the first space. Returns "" for null or
     * for input with fewer than three parts.
     */
    public static String chineseDate(String date) {
        String s = "";
        try {
            String[] split = date.split(" ");
            String[] split1 = split[0].split("-");
            s = split1[0] + "年" + split1[1] + "月" + split1[2] + "日";
        } catch (Exception e) {
        }
        return s;
    }
}
