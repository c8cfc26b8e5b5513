/*
 * Routes analytics calls to MobclickAgent, each behind a compile-time switch so they can all be
 * turned off in one place. initCount sets the key, channel and encryption and is not gated by that
 * switch; the other methods are thin pass-throughs.
 */
package com.rl01.lib.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;

/***
 * 友盟的工具类 <br>
 * 不使用则在这修改标志位即可
 * 
 */
public class CountUtils {
	
	
	/**
	 * Constant, so with false the compiler drops every guarded call.
	 */
	public final static boolean UMENGFLAG = true;
	
	/**
	 * 统计的初始化
	 */
	public static void initCount(Activity acti, String umengKey, String channel) {
		// Config setters run before updateOnlineConfig so the fetch uses this key and channel.
		AnalyticsConfig.enableEncrypt(true);
		// 设置友盟 umengKey
		AnalyticsConfig.setAppkey(umengKey);
		// 设置渠道
		AnalyticsConfig.setChannel(channel);
		// 设置在线参数
		MobclickAgent.updateOnlineConfig(acti);
		// 设置umengLog,true为开启,否则关闭
		MobclickAgent.setDebugMode(false);

	}

	/**
	 * 在线设置的参数
	 */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {

		if (UMENGFLAG) {
			MobclickAgent.setOnlineConfigureListener(listener);
		}
	}

	/**
	 * 占位onPause
	 */
	public static void onPause(Activity acti) {
		if (UMENGFLAG) {
			MobclickAgent.onPause(acti);
		}
	}

	/**
	 * 占位onResume
	 */
	public static void onResume(Activity acti) {
		if (UMENGFLAG) {
			MobclickAgent.onResume(acti);
		}
	}

	/**
	 * session 10S内闭合不算
	 */
	public static void setSessionContinueMillis(int acti) {

		if (UMENGFLAG) {
			MobclickAgent.setSessionContinueMillis(10000l);
		}

	}

	/**
	 * 上传事件
	 */
	public static void onEvent(Context context, String event_id, HashMap<String, String> map) {
		if (UMENGFLAG) {
			MobclickAgent.onEvent(context, event_id, map);
		}
	}

	/**
	 * 上传事件
	 */
	public static void onEvent(Context context, String event_id, String data) {
		if (UMENGFLAG) {
			MobclickAgent.onEvent(context, event_id, data);
		}
	}

	/**
	 * 上传完事件就立即kill掉
	 */
	public static void onKillProcess(Context context) {
		if (UMENGFLAG) {
			MobclickAgent.onKillProcess(context);
		}
	}

	/**
	 * 开始或者结束计时
	 */
	public static void onEventDuration(Context context, String event_id, String data, boolean flag) {
		if (UMENGFLAG) {
			// true opens a timing and a later call with false and the same event id and data
			// closes it.
			if (flag) {
				MobclickAgent.onEventBegin(context, event_id, data);
			} else {
				MobclickAgent.onEventEnd(context, event_id, data);
			}
		}
	}
}
