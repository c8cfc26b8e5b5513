// Stand-in for blankj utilcode's ScreenUtils (getScreenWidth only): the screen width in pixels.
package com.blankj.utilcode.util;

public class ScreenUtils {

    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }
}
