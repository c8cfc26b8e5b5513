// Local replacement of the app's backend: browsing (search, getSeriesTree, getProvinceMap, getCityMap,
// getRecentBrowse). findCityIdByName, getActivitieInfo, getNewsList and getMainBrand are StartApi's.
// Reads "provinces" [{id, name, letter}], "cities" [{id, name, provinceId, hot}], "brands", "series", "cars",
// "specialSales" (SaleApi) and "views" [{who, seriesId, time}] (appended by DealApi). Not part of the app.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BrowseApi implements Backend.Api {

    static final int HISTORY_PAGE = 5;
    /** City.FLAG_HAS: the item opens a list of cities; FLAG_NO: the item is a city. */
    static final int FLAG_HAS = 1;
    static final int FLAG_NO = 2;

    public void register(final Backend b) {

        // SearchListActivity: {catalogName: keyword, cityId} → dataList {teMaiList: the city's special sales whose
        // car name holds the keyword, tuanGouList: the series whose name or brand holds it}.
        b.on("search", r -> {
            String key = r.str("catalogName").trim().toLowerCase(Locale.ROOT);
            String city = r.str("cityId");
            JsonArray sales = new JsonArray();
            JsonArray deals = new JsonArray();
            if (!key.isEmpty()) {
                for (JsonElement e : b.section("specialSales")) {
                    JsonObject s = e.getAsJsonObject();
                    if (holds(s, "carName", key) && inCity(s, city)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("carName", Backend.str(s, "carName"));
                        o.addProperty("id", Backend.str(s, "id"));
                        o.addProperty("temaihuiId", Backend.str(s, "id"));
                        o.addProperty("photo", Backend.str(s, "photo"));
                        o.addProperty("num", Backend.str(s, "num"));
                        o.addProperty("csPrice", Backend.str(s, "csPrice"));
                        o.addProperty("flag", s.has("flag") ? s.get("flag").getAsInt() : 0);
                        sales.add(o);
                    }
                }
                for (JsonElement e : b.section("series")) {
                    JsonObject s = e.getAsJsonObject();
                    if (holds(s, "name", key) || holds(b.find("brands", "id", Backend.str(s, "brandId")), "name", key)) {
                        deals.add(DealApi.serial(b, s));
                    }
                }
            }
            JsonObject d = new JsonObject();
            d.add("teMaiList", sales);
            d.add("tuanGouList", deals);
            return Reply.ok(d);
        });

        // SelectCarListActivity curtain: {catalogId: brand id} → the brand's series by maker, with the lowest price (万).
        b.on("getSeriesTree", r -> {
            Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
            for (JsonElement e : b.section("series")) {
                JsonObject s = e.getAsJsonObject();
                if (r.str("catalogId").equals(Backend.str(s, "brandId"))) {
                    String group = Backend.str(s, "group");
                    if (!groups.containsKey(group)) {
                        groups.put(group, new JsonArray());
                    }
                    JsonObject o = item(Backend.str(s, "id"), Backend.str(s, "name"), -1);
                    o.addProperty("photo", Backend.str(s, "photo"));
                    o.addProperty("price", StartApi.price(b, Backend.str(s, "id"), true));
                    groups.get(group).add(o);
                }
            }
            JsonObject d = new JsonObject();
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
                d.add(e.getKey(), e.getValue());
            }
            return Reply.ok(d);
        });

        // SelectCityListActivity: {hotCity: [cities], prov: {letter: [provinces]}}; without hot cities the letters
        // are dataList's keys. A province with one city is that city (a leaf), others open their cities.
        b.on("getProvinceMap", r -> {
            JsonArray hot = new JsonArray();
            for (JsonElement e : b.section("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("hot") && c.get("hot").getAsBoolean()) {
                    hot.add(item(Backend.str(c, "id"), Backend.str(c, "name"), FLAG_NO));
                }
            }
            Map<String, JsonArray> letters = new TreeMap<String, JsonArray>();
            for (JsonElement e : b.section("provinces")) {
                JsonObject p = e.getAsJsonObject();
                List<JsonObject> cities = citiesOf(b, Backend.str(p, "id"));
                if (cities.isEmpty()) {
                    continue;
                }
                String letter = Backend.str(p, "letter");
                if (!letters.containsKey(letter)) {
                    letters.put(letter, new JsonArray());
                }
                JsonObject only = cities.size() == 1 ? cities.get(0) : null;
                letters.get(letter).add(only != null
                        ? item(Backend.str(only, "id"), Backend.str(only, "name"), FLAG_NO)
                        : item(Backend.str(p, "id"), Backend.str(p, "name"), FLAG_HAS));
            }
            JsonObject prov = new JsonObject();
            for (Map.Entry<String, JsonArray> e : letters.entrySet()) {
                prov.add(e.getKey(), e.getValue());
            }
            if (hot.size() == 0) {
                return Reply.ok(prov);
            }
            JsonObject d = new JsonObject();
            d.add("hotCity", hot);
            d.add("prov", prov);
            return Reply.ok(d);
        });

        // SelectCityListActivity curtain: {cityId: province id} → {province name: [its cities]}.
        b.on("getCityMap", r -> {
            JsonObject p = b.find("provinces", "id", r.str("cityId"));
            if (p == null) {
                return Reply.fail("没有找到该省份");
            }
            JsonArray cities = new JsonArray();
            for (JsonObject c : citiesOf(b, Backend.str(p, "id"))) {
                cities.add(item(Backend.str(c, "id"), Backend.str(c, "name"), FLAG_NO));
            }
            JsonObject d = new JsonObject();
            d.add(Backend.str(p, "name"), cities);
            return Reply.ok(d);
        });

        // MyHistoryListActivity: the series this user (by X-TOKEN) or else this device (X-UUID) viewed, latest view
        // first, each once, in pages of HISTORY_PAGE. Views are recorded by getGroupBuyInfo (DealApi).
        b.on("getRecentBrowse", r -> {
            JsonObject user = b.user(r);
            String who = user != null ? Backend.str(user, "phone") : r.uuid;
            List<JsonObject> views = new ArrayList<JsonObject>();
            for (JsonElement e : b.section("views")) {
                JsonObject v = e.getAsJsonObject();
                if (who != null && who.equals(Backend.str(v, "who"))) {
                    views.add(0, v);
                }
            }
            views.sort((x, y) -> Long.compare(time(y), time(x)));
            JsonArray items = new JsonArray();
            Set<String> seen = new HashSet<String>();
            for (JsonObject v : views) {
                JsonObject s = b.find("series", "id", Backend.str(v, "seriesId"));
                if (s != null && seen.add(Backend.str(s, "id"))) {
                    items.add(DealApi.serial(b, s));
                }
            }
            return Reply.page(b, r, items, HISTORY_PAGE);
        });
    }

    /** {catalogId, catalogName[, flag]} (flag left out when negative). */
    static JsonObject item(String id, String name, int flag) {
        JsonObject o = new JsonObject();
        o.addProperty("catalogId", id);
        o.addProperty("catalogName", name);
        if (flag >= 0) {
            o.addProperty("flag", flag);
        }
        return o;
    }

    static List<JsonObject> citiesOf(Backend b, String provinceId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : b.section("cities")) {
            if (provinceId.equals(Backend.str(e.getAsJsonObject(), "provinceId"))) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static boolean holds(JsonObject o, String field, String key) {
        return o != null && Backend.str(o, field).toLowerCase(Locale.ROOT).contains(key);
    }

    /** A sale without cityIds is sold in every city. */
    static boolean inCity(JsonObject sale, String cityId) {
        if (!sale.has("cityIds")) {
            return true;
        }
        for (JsonElement c : sale.getAsJsonArray("cityIds")) {
            if (c.getAsString().equals(cityId)) {
                return true;
            }
        }
        return false;
    }

    /** A view's time as a number (0 when it is not one). */
    static long time(JsonObject view) {
        try {
            return Long.parseLong(Backend.str(view, "time").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
