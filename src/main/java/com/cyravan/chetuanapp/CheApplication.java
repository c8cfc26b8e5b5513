/*
 * Application subclass that, when the process starts, stores itself in a static context field and
 * then runs folder setup, BuglyUtils initialisation and the Testin and GrowingIO start-up calls,
 * in that order.
 */
package com.cyravan.chetuanapp;

import android.content.Context;

import com.cyravan.chetuanapp.util.BuglyUtils;
import com.growingio.android.sdk.collection.GrowingIO;
import com.rl01.lib.BaseApplication;
import com.rl01.lib.utils.DirUtils;
import com.testin.agent.TestinAgent;

public class CheApplication extends BaseApplication
{
    public static Context applicationContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        applicationContext = this;

        DirUtils.getInstance().initFolder();
        BuglyUtils.init();

        //Testin初始化
        TestinAgent.init(this.getApplicationContext(), "YOUR_TESTIN_APP_KEY", "");

        //GrowingIO初始化
        GrowingIO.startTracing(this, "YOUR_GROWINGIO_PROJECT_ID");
    }

}
