// Stand-in for Umeng social 4.x's UMYXHandler (Yixin friends / circle): no login, no sending.
package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {

    public UMYXHandler(Context context, String appId) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void enableLoadingDialog(boolean enable) {
    }
}
