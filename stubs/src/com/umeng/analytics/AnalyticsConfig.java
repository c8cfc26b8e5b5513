// Stand-in for Umeng analytics' AnalyticsConfig: keeps nothing, sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }

    public static void setAppkey(String appkey) {
    }

    public static void setChannel(String channel) {
    }
}
