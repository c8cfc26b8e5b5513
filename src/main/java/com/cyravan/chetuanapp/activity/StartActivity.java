/*
 * Splash screen that shows the app version, then fetches a key/value table of endpoint URLs and
 * stores each pair in HttpUrlStore. Later screens look up their endpoints there, such as "search",
 * "checkUpdate" and "userLoginOut". On success it loads the splash image from the stored
 * "loadPhoto" URL. After 1500 ms it starts the location service, opens MainTabActivity and
 * finishes. On failure, dialog 1 offers a retry that repeats the same request.
 */
package com.cyravan.chetuanapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.service.BackgroundService;
import com.cyravan.chetuanapp.util.Constants;
import com.cyravan.chetuanapp.util.GlideUtils;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.logger;

import java.util.Iterator;

import org.json.JSONObject;

public class StartActivity extends TopActivity {

    private ImageView imageView = null;
    private TextView textView = null;

    /**
     * Used only to post the delayed navigation; it handles no messages of its own.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = ((TextView) findViewById(R.id.textView));
        try {
            // The version is formatted into the start text. Any exception, such as a format
            // mismatch, is logged, and the text keeps its layout value.
            textView.setText(String.format(getString(R.string.start_text_content), getVersion()));
        } catch (Exception e) {
            logger.e(e);
        }

        imageView = (ImageView) findViewById(R.id.imageView);
        initHttpUrlStore(this);
    }

    public String getVersion() {
        // Falls back to "1.0" when the package info cannot be read.
        String ver = "1.0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            ver = info.versionName;
        } catch (Exception e) {
            logger.e(e);
        }
        return ver;
    }

    /**
     * 弹出错误框
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        // Id 1 is the load-failure dialog: its button reruns initHttpUrlStore, and cancelling just
        // closes it without retrying.
        if (id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.start_error);
            builder.setPositiveButton(R.string.start_error_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initHttpUrlStore(StartActivity.this);
                }
            });
            builder.setCancelable(true);
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    /**
     * 初始化Url储存器
     */
    private void initHttpUrlStore(final Activity cxt) {
        HttpBean bean = new HttpBean();
        bean.setBaseUrl("http://app1.autogroup.example/appApi/getLoadPage");
        MyHttp http = new MyHttp() {

            @Override
            public void onHttpExecuteFailed(HttpBean httpBean, Object httpContext) {
                super.onHttpExecuteFailed(httpBean, httpContext);
                // Every failed load shows dialog 1, so each failed retry shows it again.
                showRlDialog(1, null);
            }

            @Override
            public void onHttpExecuteSuccess(HttpBean httpBean, Object httpContext) {
                // Runs after doHttpInBackground has stored the keys, so "loadPhoto" can be looked
                // up here. postDelayed counts the 1500 in milliseconds, keeping the splash image
                // up before navigating.
                GlideUtils.loadImage(StartActivity.this, imageView, HttpUrlStore.get("loadPhoto"));
                // 开启服务
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // 启动定位服务
                        Intent intent = new Intent(StartActivity.this, BackgroundService.class);
                        intent.setAction(Constants.ACTION_START_LOCATION);
                        startService(intent);

                        Intent sIntent = new Intent(StartActivity.this, MainTabActivity.class);
                        startActivity(sIntent);
                        // Finishing after startActivity removes the splash from the back stack, so
                        // Back from the main tabs does not return here.
                        finish();
                    }
                }, 1500);
            }

            @Override
            public boolean doHttpInBackground(HttpBean httpBean, Object httpContext) {
                boolean flag = super.doHttpInBackground(httpBean, httpContext);
                if (flag) {
                    try {
                        JSONObject dataJson = httpBean.getResponseJson().optJSONObject("dataList");
                        // Every key under dataList is stored as a string, overwriting any earlier
                        // value for that key. storeUrlInitState(true) is reached only if the whole
                        // loop finishes; an exception is logged instead.
                        Iterator<?> keys = dataJson.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = JsonUtils.getString(dataJson, key);
                            HttpUrlStore.store(key, value);
                        }
                        // 初始化成功
                        HttpUrlStore.storeUrlInitState(true);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
                return flag;
            }
        };
        new HttpTask(bean, http, cxt, false, true);
    }
}
