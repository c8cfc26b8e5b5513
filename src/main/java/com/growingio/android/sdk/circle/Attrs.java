/*
 * Holds the attributes that locate a tagged element or page (domain, path, xpath and optional
 * content) and converts them to and from JSON. toJSON puts domain and path, and adds xpath and
 * content only when they are non-empty.
 */
package com.growingio.android.sdk.circle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class Attrs {
    String domain;

    String path;
    String xpath;

    // optional
    String content;

    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("domain", domain);
            ret.put("path", path);
            if (!TextUtils.isEmpty(xpath)) ret.put("xpath", xpath);
            if (!TextUtils.isEmpty(content)) ret.put("content", content);
        } catch (JSONException e) {
            // ignored
        }
        return ret;
    }

    public static Attrs parse(JSONObject attrOfJSON) {
        Attrs ret = new Attrs();
        try {
            // getString throws when domain is absent, so the remaining lines are skipped and the
            // returned Attrs keeps xpath, path and content as null; otherwise optString turns
            // missing keys into empty strings.
            ret.domain = attrOfJSON.getString("domain");
            ret.xpath = attrOfJSON.optString("xpath");
            ret.path = attrOfJSON.optString("path");
            ret.content = attrOfJSON.optString("content");
        } catch (JSONException e) {
            // ignored
        }

        return ret;
    }
}
