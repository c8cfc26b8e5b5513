// Local replacement of the app's backend: group buys (Deal*) — the series detail with its models by
// year, sign-up, the info pages' pictures, series pictures by type, hot series and the old home list
// (sale items and group buys of a city). Not part of the app.
//
// Sections: "groupBuys" [{seriesId, cityIds}] (this area's seed: the series with a group buy running in
// those cities), "applies" [{name, phone, seriesId, area, time}] (sign-ups; a series' count of them is its
// "num"), "carPics" [{seriesId, imgType, count}] (pictures /img/pic/<series>/<type>/<n>.png, small ones
// <n>s.png), "dealPages" {history_pic, workflow_pic}; reads "series", "cars", "brands", "cities",
// "specialSales" (SaleApi) and appends to "views" [{who, seriesId, time}] (read by BrowseApi).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DealApi implements Backend.Api {

    static final int HOT_PAGE = 5;
    static final int PIC_PAGE = 6;

    public void register(final Backend b) {

        // DealDetailActivity: {serialId} → the series, its sign-up count and best saving, and saling =
        // [{year: [{subName: [model]}]}]. Records the view for the caller (phone, else device id).
        b.on("getGroupBuyInfo", r -> {
            JsonObject s = b.find("series", "id", r.str("serialId"));
            if (s == null) {
                return Reply.fail("该车系暂无团购");
            }
            String id = Backend.str(s, "id");
            JsonObject user = b.user(r);
            JsonObject view = new JsonObject();
            view.addProperty("who", user != null ? Backend.str(user, "phone") : r.uuid);
            view.addProperty("seriesId", id);
            view.addProperty("time", System.currentTimeMillis());
            b.section("views").add(view);

            Map<String, Map<String, JsonArray>> years = new LinkedHashMap<String, Map<String, JsonArray>>();
            BigDecimal less = BigDecimal.ZERO;
            for (JsonElement e : b.section("cars")) {
                JsonObject c = e.getAsJsonObject();
                if (id.equals(Backend.str(c, "seriesId"))) {
                    JsonObject m = new JsonObject();
                    m.addProperty("iyear", Backend.str(c, "year"));
                    m.addProperty("p176", Backend.str(c, "id"));
                    m.addProperty("modelName", Backend.str(c, "name"));
                    m.addProperty("modelPrice", Backend.str(c, "price"));
                    m.addProperty("saveMoney", Backend.str(c, "saveMoney"));
                    years.computeIfAbsent(Backend.str(c, "year"), k -> new LinkedHashMap<String, JsonArray>())
                            .computeIfAbsent(Backend.str(c, "subName"), k -> new JsonArray()).add(m);
                    less = less.max(new BigDecimal(Backend.str(c, "saveMoney")));
                }
            }
            JsonArray saling = new JsonArray();
            for (Map.Entry<String, Map<String, JsonArray>> y : years.entrySet()) {
                JsonArray subs = new JsonArray();
                for (Map.Entry<String, JsonArray> sub : y.getValue().entrySet()) {
                    JsonObject o = new JsonObject();
                    o.add(sub.getKey(), sub.getValue());
                    subs.add(o);
                }
                JsonObject o = new JsonObject();
                o.add(y.getKey(), subs);
                saling.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("serialId", id);
            d.addProperty("serialName", Backend.str(s, "name"));
            d.addProperty("serialPic", Backend.str(s, "photo"));
            d.addProperty("serialPrice", StartApi.price(b, id, true) + "-" + StartApi.price(b, id, false) + "万");
            d.addProperty("brandId", Backend.str(s, "brandId"));
            d.addProperty("brandPic", Backend.str(b.find("brands", "id", Backend.str(s, "brandId")), "photo"));
            d.addProperty("num", String.valueOf(applies(b, id)));
            d.addProperty("lessPrice", less.stripTrailingZeros().toPlainString());
            d.addProperty("shareMsg", Backend.str(s, "name") + "团购报名中，最高优惠" + less.stripTrailingZeros().toPlainString() + "万");
            d.addProperty("url", b.pageUrl("deal", id));
            d.add("saling", saling);
            return Reply.ok(d);
        });

        // DealSignActivity: {name, phone, serialId, area: city name} → records the sign-up; dataList = the
        // other group buys of that city (all cities' when the city is unknown).
        b.on("apply", r -> {
            JsonObject s = b.find("series", "id", r.str("serialId"));
            if (r.str("name").trim().isEmpty() || !r.str("phone").matches("1\\d{10}")) {
                return Reply.fail("请填写正确的姓名和手机号");
            }
            if (s == null) {
                return Reply.fail("该车系暂无团购");
            }
            JsonObject a = new JsonObject();
            a.addProperty("name", r.str("name").trim());
            a.addProperty("phone", r.str("phone"));
            a.addProperty("seriesId", Backend.str(s, "id"));
            a.addProperty("area", r.str("area"));
            a.addProperty("time", System.currentTimeMillis());
            b.section("applies").add(a);
            JsonObject city = b.find("cities", "name", r.str("area"));
            JsonArray list = new JsonArray();
            for (JsonElement e : b.section("groupBuys")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject other = b.find("series", "id", Backend.str(g, "seriesId"));
                if (other != null && !Backend.str(other, "id").equals(Backend.str(s, "id"))
                        && (city == null || inCity(g, Backend.str(city, "id")))) {
                    list.add(serial(b, other));
                }
            }
            return Reply.ok(list).msg("报名成功");
        });

        // DealHistoryActivity / DealHighlightsActivity: the pictures of past events and of the process.
        b.on("getActivity", r -> {
            JsonObject p = b.object("dealPages");
            JsonObject d = new JsonObject();
            d.addProperty("history_pic", Backend.str(p, "history_pic"));
            d.addProperty("workflow_pic", Backend.str(p, "workflow_pic"));
            return Reply.ok(d);
        });

        // DealCarPicListActivity: {imgType, serialID (as the app spells it; serialId also read)} → pages of
        // PIC_PAGE pictures {maxImgPath, minImgPath}, count = all pictures of that type.
        b.on("getSerialPagingImages", r -> {
            String id = r.data.has("serialID") ? r.str("serialID") : r.str("serialId");
            String type = r.str("imgType");
            int count = 0;
            for (JsonElement e : b.section("carPics")) {
                JsonObject p = e.getAsJsonObject();
                if (id.equals(Backend.str(p, "seriesId")) && type.equals(Backend.str(p, "imgType"))) {
                    count += p.get("count").getAsInt();
                }
            }
            JsonArray items = new JsonArray();
            for (int n = 1; n <= count; n++) {
                String path = Backend.BASE + "/img/pic/" + id + "/" + type + "/" + n;
                JsonObject o = new JsonObject();
                o.addProperty("maxImgPath", path + ".png");
                o.addProperty("minImgPath", path + "s.png");
                items.add(o);
            }
            return Reply.page(b, r, items, PIC_PAGE).put("count", count);
        });

        // HotCarListActivity: {page} → the hot series in pages of HOT_PAGE.
        b.on("getHotCar", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : b.section("series")) {
                JsonObject s = e.getAsJsonObject();
                if (s.has("hot") && s.get("hot").getAsBoolean()) {
                    items.add(serial(b, s));
                }
            }
            return Reply.page(b, r, items, HOT_PAGE);
        });

        // HomeActivity / NewHomeActivity: {cityid} → the city's sale items (tag 0) and group buys (tag 1).
        b.on("getHomePageInfo", r -> {
            String cityId = r.str("cityid");
            JsonArray list = new JsonArray();
            for (JsonElement e : b.section("specialSales")) {
                JsonObject t = e.getAsJsonObject();
                if (inCity(t, cityId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Backend.str(t, "id"));
                    o.addProperty("tag", 0);
                    o.addProperty("carId", Backend.str(t, "carId"));
                    o.addProperty("title", Backend.str(t, "title"));
                    o.addProperty("temaihuiId", Backend.str(t, "id"));
                    o.addProperty("num", Backend.str(t, "num"));
                    o.addProperty("photo", Backend.str(t, "photo"));
                    o.addProperty("gift", t.has("gifts") && t.getAsJsonArray("gifts").size() > 0
                            ? t.getAsJsonArray("gifts").get(0).getAsString() : "");
                    o.addProperty("carName", Backend.str(t, "carName"));
                    o.addProperty("flag", t.has("flag") ? t.get("flag").getAsInt() : 0);
                    list.add(o);
                }
            }
            for (JsonElement e : b.section("groupBuys")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject s = b.find("series", "id", Backend.str(g, "seriesId"));
                if (s != null && inCity(g, cityId)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", Backend.str(s, "id"));
                    o.addProperty("tag", 1);
                    o.addProperty("carId", Backend.str(s, "id"));
                    o.addProperty("title", Backend.str(s, "name"));
                    o.addProperty("num", String.valueOf(applies(b, Backend.str(s, "id"))));
                    o.addProperty("photo", Backend.str(s, "photo"));
                    o.addProperty("carName", Backend.str(s, "name"));
                    o.addProperty("flag", 0);
                    list.add(o);
                }
            }
            return Reply.ok(list);
        });

        // The page shared from DealDetailActivity.
        b.page("deal", id -> {
            JsonObject s = b.find("series", "id", id);
            return s == null ? null : StartApi.html(Backend.str(s, "name"), Backend.str(s, "group"),
                    "已报名" + applies(b, id) + "人");
        });
    }

    /** How many sign-ups the series has. */
    static int applies(Backend b, String seriesId) {
        int n = 0;
        for (JsonElement e : b.section("applies")) {
            if (seriesId.equals(Backend.str(e.getAsJsonObject(), "seriesId"))) {
                n++;
            }
        }
        return n;
    }

    /** Whether the item's cityIds hold the city. */
    static boolean inCity(JsonObject o, String cityId) {
        if (o.has("cityIds")) {
            for (JsonElement c : o.getAsJsonArray("cityIds")) {
                if (c.getAsString().equals(cityId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A series as the list screens read it: lowest price (万) and its sign-ups as num. */
    static JsonObject serial(Backend b, JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("serialId", Backend.str(s, "id"));
        o.addProperty("serialName", Backend.str(s, "name"));
        o.addProperty("serialPic", Backend.str(s, "photo"));
        o.addProperty("serialPrice", StartApi.price(b, Backend.str(s, "id"), true));
        o.addProperty("num", String.valueOf(applies(b, Backend.str(s, "id"))));
        return o;
    }
}
