// Local replacement of the app's backend: the reply envelope
// {"code":"0000"|"1111","msg":"…","dataList":…[,"nextPageURL":"…"]} and the optional X-TOKEN reply header.
// Not part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class Reply {

    public static final String SUCCESS = "0000";
    public static final String FAIL = "1111";

    public final JsonObject body = new JsonObject();
    /** Sent as the X-TOKEN reply header when set (login/register only). */
    public String token;

    private Reply(String code, String msg) {
        body.addProperty("code", code);
        body.addProperty("msg", msg);
    }

    /** Success with this dataList (null = none). */
    public static Reply ok(JsonElement dataList) {
        Reply r = new Reply(SUCCESS, "成功");
        if (dataList != null) {
            r.body.add("dataList", dataList);
        }
        return r;
    }

    /** Success whose fields are both at top level and in dataList (for screens reading the whole reply with Gson). */
    public static Reply both(JsonObject fields) {
        Reply r = ok(fields);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            r.body.add(e.getKey(), e.getValue());
        }
        return r;
    }

    /** Failure: code 1111 and the message the app toasts. */
    public static Reply fail(String msg) {
        return new Reply(FAIL, msg);
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg);
    }

    /**
     * One page of items (size per page; page number from data "page", default 1). nextPageURL is the
     * same endpoint with the request's data and page+1 in `data` (the app requests it as given, without
     * data of its own), or "" on the last page.
     */
    public static Reply page(Backend b, Request r, JsonArray items, int size) {
        int page = Math.max(1, r.num("page", 1));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            slice.add(items.get(i));
        }
        String next = "";
        if (page * size < items.size()) {
            JsonObject data = r.data.deepCopy();
            data.addProperty("page", page + 1);
            next = b.url(r.name) + "?data=" + Request.base64(data);
        }
        return ok(slice).put("nextPageURL", next);
    }

    public Reply msg(String msg) {
        body.addProperty("msg", msg);
        return this;
    }

    /** A top-level field next to code/msg (String, Number, Boolean, JsonElement or any object Gson can write). */
    public Reply put(String key, Object value) {
        body.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return this;
    }

    public Reply token(String token) {
        this.token = token;
        return this;
    }
}
