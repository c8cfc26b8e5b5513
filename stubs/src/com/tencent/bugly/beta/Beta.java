// Stand-in for Tencent Bugly's upgrade module Beta: the switches are kept, checkUpgrade finds nothing.
package com.tencent.bugly.beta;

public class Beta {

    public static boolean enableHotfix = true;
    public static boolean autoCheckUpgrade = true;

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
