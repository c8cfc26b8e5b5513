/*
 * Starts the Bugly SDK with hotfix and the startup upgrade check both turned off, and lets an
 * upgrade check be started on demand.
 */
package com.cyravan.chetuanapp.util;

import com.cyravan.chetuanapp.CheApplication;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class BuglyUtils {

    /**
     * Passed to Bugly.init, so it must be set before init() runs.
     */
    public static String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    public static void init() {
        // The Beta flags are set before Bugly.init so they take effect when it starts.
        Beta.enableHotfix = false;
        Beta.autoCheckUpgrade = false;//设置启动时不检查更新
        // Needs CheApplication.applicationContext to be set already.
        Bugly.init(CheApplication.applicationContext, BUGLY_APP_ID, false);//初始化
    }

    public static void checkUpdate() {
        Beta.checkUpgrade(false, false);
    }
}
