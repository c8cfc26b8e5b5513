/*
 * Implements the library's IHttp callbacks to judge and report responses. doHttpInBackground pulls
 * the code and msg fields from either the Gson or the org.json form of the response, stores msg in
 * the bean's extra data, and returns true only when code equals the success constant.
 * onHttpExecuteFailed reads that stored msg for its toast, falling back to a generic network error
 * string, and onHttpExecuteSuccess logs the URL with the raw response.
 */
package com.cyravan.chetuanapp.http;

import android.util.Log;

import com.cn.cyravan.R;
import com.google.gson.JsonObject;
import com.rl01.lib.BaseApplication;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.IHttp;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

import org.json.JSONObject;

public class MyHttp implements IHttp {
    @Override
    public void onHttpPreExecute(HttpBean bean, Object cxt) {

    }

    @Override
    public boolean doHttpInBackground(HttpBean bean, Object cxt) {
        // Stays null if parsing throws before it is set, so a missing code or an absent response
        // yields false.
        String code = null;
        try {
            if (bean.isGsonUsed()) {
                JsonObject result = bean.getResponseGson();
                // code is assigned before msg is read, so if msg is missing the throw is caught, a
                // "0000" code still succeeds, and only the stored message is skipped.
                code = result.get("code").getAsString();
                String msg = result.get("msg").getAsString();
                bean.getOtherData().put("msg", StringUtils.nullToString(msg));
            } else {
                JSONObject result = bean.getResponseJson();
                code = JsonUtils.getString(result, "code");
                String msg = JsonUtils.getString(result, "msg");
                bean.getOtherData().put("msg", StringUtils.nullToString(msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // equals is called on the constant, so a null code simply returns false.
        return HttpConstants.SUCCESS.equals(code);
    }

    @Override
    public void onHttpCancelled(HttpBean bean, Object cxt) {

    }

    @Override
    public void onHttpProgressUpdate(HttpBean bean, Integer percent, Object cxt) {

    }

    @Override
    public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
        if (bean.isGsonUsed()) {
            Log.e("xiyuan", bean.getBaseUrl() + "   " + bean.getResponseGson().toString());
        } else {
            Log.e("xiyuan", bean.getBaseUrl() + "   " + bean.getResponseJson().toString());
        }
    }

    @Override
    public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
        String msg = (String) bean.getOtherData().get("msg");
        // An empty or absent server message is replaced by the app's network error text, so the
        // toast is never blank.
        if (StringUtils.isNull(msg)) {
            msg = BaseApplication.getInstance().getString(R.string.network_error_message);
        }

        UIUtils.showToast(msg);

    }
}
