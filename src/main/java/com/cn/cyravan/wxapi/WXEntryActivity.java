/*
 * Subclass of Umeng's WXCallbackActivity; all callback handling is inherited unchanged.
 */
package com.cn.cyravan.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
