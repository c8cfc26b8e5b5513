// Stand-in for blankj utilcode's Utils.getApp(): the running Application, read from ActivityThread.
package com.blankj.utilcode.util;

import android.app.Application;

class Utils {

    static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
