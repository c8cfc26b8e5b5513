/*
 * Builds a request whose headers carry device, token and app-version values and whose body is a
 * JSON object filled through putValue, then passed through Utils.getBASE64 into one "data" post
 * field. Callers must call initData after the last putValue, because it copies the JSON text as it
 * stands then.
 */
package com.cyravan.chetuanapp.http;

import com.cyravan.chetuanapp.util.Utils;
import com.rl01.lib.BaseApplication;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.utils.DeviceUtils;
import com.rl01.lib.utils.PhoneUtil;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.logger;

import org.json.JSONObject;

public class MyHttpBean extends HttpBean {

    private static final long serialVersionUID = -1352977837751492631L;


    private JSONObject jsonObj = null;

    public MyHttpBean() {
        super();

        initHeader();

        jsonObj = new JSONObject();
    }

    /**
     * Errors from JSONObject.put, such as a non-finite number, are logged and that key is skipped
     * instead of thrown.
     */
    public void putValue(String key, Object value) {
        try {
            jsonObj.put(key, value);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public JSONObject getData() {
        return jsonObj;
    }

    /**
     * Values put after this call are not sent unless initData is called again.
     */
    public void initData() {
        logger.e("====>data:" + jsonObj.toString());
        getmPostData().put("data", Utils.getBASE64(jsonObj.toString()));
    }

    /**
     * Runs once from the constructor, so a token changed later does not reach an existing bean.
     */
    private void initHeader() {

        getmHeaderData().put("X-UUID", DeviceUtils.sn());
        getmHeaderData().put("X-TOKEN", PreferUtils.getInstance().getToken());
        getmHeaderData().put("X-RESOLUTION", PhoneUtil.getPhoneDisplay(BaseApplication.getInstance()));
        getmHeaderData().put("X-UA", PhoneUtil.manufacturer());
        getmHeaderData().put("X-SYSTEM", DeviceUtils.getOSVersion());
        getmHeaderData().put("X-VERSION-CODE", DeviceUtils.getAppVersionCode());
        getmHeaderData().put("X-VERSION-NAME", DeviceUtils.getAppVersionName());


    }
}
