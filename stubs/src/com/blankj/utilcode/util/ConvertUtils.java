// Stand-in for blankj utilcode's ConvertUtils (dp2px only).
package com.blankj.utilcode.util;

public class ConvertUtils {

    public static int dp2px(float dpValue) {
        float density = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
