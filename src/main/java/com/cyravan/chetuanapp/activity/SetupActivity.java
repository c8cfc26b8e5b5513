/*
 * Settings screen whose rows open the about, FAQ and feedback screens, clear the image caches,
 * check for an update, or log out. The last two send requests through one shared MyHttp callback,
 * which tells them apart by the bean's unique type. A successful logout clears the local session
 * and closes the screen. An update response either shows a toast or opens the dialog built in
 * onCreateDialog, with the download url and description passed as arguments.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.util.Utils;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.UIUtils;

import org.json.JSONObject;

/**
 * 设置页面 Class
 */
public class SetupActivity extends TopActivity implements View.OnClickListener {

    /**
     * 检查更新
     */
    private static final int HTTP_CHECKUPDATE = 1;

    /**
     * 退出登录
     */
    private static final int HTTP_LOGOUT = 2;

    /**
     * Shared by both requests. Routing in onHttpExecuteSuccess depends on setUniqueType having
     * been called on each bean.
     */
    private MyHttp task = new MyHttp() {

        @Override
        public boolean doHttpInBackground(HttpBean httpBean, Object httpContext) {
            return super.doHttpInBackground(httpBean, httpContext);
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean httpBean, Object httpContext) {
            super.onHttpExecuteSuccess(httpBean, httpContext);
            if (httpBean.getUniqueType() == HTTP_LOGOUT) {
                // 退出登录
                Utils.logout();
                MyPrefer.getInstance().saveUser(null);
                finish();
            } else if (httpBean.getUniqueType() == HTTP_CHECKUPDATE) {
                // 检查升级
                JSONObject jsonObj = httpBean.getResponseJson();
                // Only a flag of 0 takes the no-update path, which shows the msg entry from the
                // bean's other data. Any other value shows the update dialog with the returned url
                // and desc.
                int flag = JsonUtils.getInt(jsonObj, "flag");
                if (flag == 0) {
                    // 不需要更新
                    String msg = (String) httpBean.getOtherData().get("msg");
                    UIUtils.showToast(msg);
                } else {
                    // 需要更新
                    String url = JsonUtils.getString(jsonObj, "url");
                    String desc = JsonUtils.getString(jsonObj, "desc");
                    // url and desc travel in a Bundle because onCreateDialog receives only the id
                    // and this Bundle.
                    Bundle args = new Bundle();
                    args.putString("desc", desc);
                    args.putString("url", url);
                    showRlDialog(HTTP_CHECKUPDATE, args);
                }
            }
        }

        @Override
        public void onHttpExecuteFailed(HttpBean httpBean, Object httpContext) {
            super.onHttpExecuteFailed(httpBean, httpContext);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_main);
        setMyTitle(R.string.title_setup);

        findViewById(R.id.aboutLayout).setOnClickListener(this);
        findViewById(R.id.questionLayout).setOnClickListener(this);
        findViewById(R.id.feedbackLayout).setOnClickListener(this);
        findViewById(R.id.chageUpdateLayout).setOnClickListener(this);
        findViewById(R.id.clearLayout).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.aboutLayout == v.getId()) {
            // 关于
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);

        } else if (R.id.questionLayout == v.getId()) {
            // 常见问题
            Intent intent = new Intent(this, QuestionListActivity.class);
            startActivity(intent);

        } else if (R.id.feedbackLayout == v.getId()) {
            // 建议反馈
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);

        } else if (R.id.button == v.getId()) {
            // 退出登录
            logout();
        } else if (R.id.chageUpdateLayout == v.getId()) {
            // 检查更新
            checkUpdate();
        } else if (R.id.clearLayout == v.getId()) {
            // 清空缓存
            IImage.clearMemoryCache();
            IImage.clearDiscCache();
            UIUtils.showToast(R.string.setup_clean_success);
        }
    }

    // 检查更新
    private void checkUpdate() {
        // Sends no parameters: only the endpoint under "checkUpdate" and the unique type are set.
        MyHttpBean bean = new MyHttpBean();
        bean.setBaseUrl(HttpUrlStore.get("checkUpdate"));
        bean.setUniqueType(HTTP_CHECKUPDATE);
        new HttpTask(bean, task, this, true);
    }

    // 退出登录
    private void logout() {
        MyHttpBean bean = new MyHttpBean();
        // Sends the stored token for the session being ended; the unique type routes the response
        // to the logout branch.
        bean.putValue("token", PreferUtils.getInstance().getToken());
        bean.initData();
        bean.setUniqueType(HTTP_LOGOUT);
        bean.setBaseUrl(HttpUrlStore.get("userLoginOut"));
        new HttpTask(bean, task, this, true);
    }

    /**
     * @see TopActivity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog = null;
        // For the update id, the positive button opens url with ACTION_VIEW, so the system picks
        // an app to handle it, and the negative button only dismisses. Other ids fall back to
        // TopActivity.
        if (id == HTTP_CHECKUPDATE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // args is expected to hold url and desc as put by the success callback.
            final String url = args.getString("url");
            final String desc = args.getString("desc");

            builder.setMessage(desc);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();

        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }
}
