/*
 * Subclass of Umeng's YXCallbackActivity; all callback handling is inherited unchanged.
 */
package com.cn.cyravan.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {

}
