// Local replacement of the app's backend: start-up and first screens of the four tabs
// (getLoadPage, findCityIdByName, getIndexInfo, getActivitieInfo, checkUpdate, getMainBrand,
// getNewsList, getUserInfo) and the news/activity web pages. Not part of the app.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class StartApi implements Backend.Api {

    /** Every endpoint the app reads through HttpUrlStore.get, plus findCityIdByName (BackgroundService). */
    static final String[] ENDPOINTS = {
            "abolishRefundById", "apply", "changeUserNameByphone", "checkUpdate", "findCityIdByName",
            "getActivitieInfo", "getActivity", "getCarSeriesInfoByTypeId", "getCityMap", "getGiftInfo",
            "getGroupBuyInfo", "getHomePageInfo", "getHotCar", "getJifenIndex", "getMainBrand", "getMyOrder",
            "getMyRefund", "getNewsList", "getOrderInfoByOrderId", "getProvinceMap", "getQuestionInfo",
            "getRecentBrowse", "getRefundDetailInfo", "getRefundReason", "getRegisterCode",
            "getSerialPagingImages", "getSeriesTemaihuiInfo", "getSeriesTree", "getTemaihuiBuyCar",
            "getTemaihuiInner", "getUserDialInfo", "getUserInfo", "getUserLoginCode", "insertDelivery",
            "modify_xp", "myCheckstand", "myDeliveryList", "myJifenDetailList", "myJifenOrderList",
            "orderJifenProduct", "paySuccess", "pay_xp", "queryAndEnableByCouponCode",
            "queryByPhoneTbTemaihuiId", "requestMyRefund", "saveGiftInfo", "saveIdeaInfo",
            "saveSeriesTemaihuiInfo", "saveTemaihuiInfo", "saveUserDial", "saveUserPhoto", "search",
            "sendJifenCoupon", "updateCoupon", "userLoginByCode", "userLoginOut", "userRegisterByPhone"};

    static final int NEWS_PAGE = 5;

    public void register(final Backend b) {

        // StartActivity: the endpoint map, plus the image URLs loadPhoto (splash) and dialPhoto (lottery wheel).
        b.on("getLoadPage", r -> {
            JsonObject map = new JsonObject();
            for (String name : ENDPOINTS) {
                map.addProperty(name, b.url(name));
            }
            JsonObject start = b.object("start");
            map.addProperty("loadPhoto", Backend.str(start, "loadPhoto"));
            map.addProperty("dialPhoto", Backend.str(start, "dialPhoto"));
            return Reply.ok(map);
        });

        // BackgroundService: {cityName} → dataList {cityId, cityName}. "北京市" finds "北京".
        b.on("findCityIdByName", r -> {
            String name = r.str("cityName").trim();
            JsonObject city = b.find("cities", "name", name);
            if (city == null && name.endsWith("市")) {
                city = b.find("cities", "name", name.substring(0, name.length() - 1));
            }
            if (city == null) {
                return Reply.fail("暂未开通该城市");
            }
            JsonObject d = new JsonObject();
            d.addProperty("cityId", Backend.str(city, "id"));
            d.addProperty("cityName", Backend.str(city, "name"));
            return Reply.ok(d);
        });

        // TeMaiListActivity (https://app1.dealer.example, GET, no parameters): banners, hot series, all series.
        b.on("getIndexInfo", r -> {
            JsonArray data1 = new JsonArray();
            JsonArray data2 = new JsonArray();
            JsonArray data3 = new JsonArray();
            for (JsonElement e : b.section("series")) {
                JsonObject s = e.getAsJsonObject();
                String id = Backend.str(s, "id");
                if (!Backend.str(s, "banner").isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("photo", Backend.str(s, "banner"));
                    data1.add(o);
                }
                if (s.has("hot") && s.get("hot").getAsBoolean()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("photo", Backend.str(s, "photo"));
                    o.addProperty("carid", id);
                    data2.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("photo", Backend.str(s, "photo"));
                o.addProperty("catalogName", Backend.str(s, "name"));
                o.addProperty("minPrice", price(b, id, true));
                o.addProperty("maxPrice", price(b, id, false));
                o.addProperty("carid", id);
                data3.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("data1", data1);
            d.add("data2", data2);
            d.add("data3", data3);
            return Reply.ok(d);
        });

        // MainTabActivity badge: {cityId} → the city's activity photo and page url ("" when the city has none).
        b.on("getActivitieInfo", r -> {
            JsonObject a = b.find("activities", "cityId", r.str("cityId"));
            JsonObject d = new JsonObject();
            d.addProperty("photo", a == null ? "" : Backend.str(a, "photo"));
            d.addProperty("url", a == null ? "" : b.pageUrl("activity", Backend.str(a, "cityId")));
            return Reply.both(d);
        });

        // SetupActivity: flag 1 + url + desc when data's version is newer than the app's X-VERSION-CODE.
        b.on("checkUpdate", r -> {
            JsonObject v = b.object("version");
            int mine;
            try {
                mine = Integer.parseInt(r.versionCode.trim());
            } catch (Exception e) {
                mine = 0;
            }
            JsonObject d = new JsonObject();
            if (v.has("versionCode") && v.get("versionCode").getAsInt() > mine) {
                d.addProperty("flag", 1);
                d.addProperty("url", Backend.str(v, "url"));
                d.addProperty("desc", Backend.str(v, "desc"));
                return Reply.both(d).msg("发现新版本" + Backend.str(v, "versionName"));
            }
            d.addProperty("flag", 0);
            return Reply.both(d).msg("已是最新版本");
        });

        // SelectCarListActivity: brands by initial letter.
        b.on("getMainBrand", r -> {
            Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>();
            for (JsonElement e : b.section("brands")) {
                JsonObject brand = e.getAsJsonObject();
                String letter = Backend.str(brand, "letter");
                if (!byLetter.containsKey(letter)) {
                    byLetter.put(letter, new JsonArray());
                }
                JsonObject o = new JsonObject();
                o.addProperty("catalogId", Backend.str(brand, "id"));
                o.addProperty("catalogName", Backend.str(brand, "name"));
                o.addProperty("photo", Backend.str(brand, "photo"));
                byLetter.get(letter).add(o);
            }
            JsonObject d = new JsonObject();
            for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
                d.add(e.getKey(), e.getValue());
            }
            return Reply.ok(d);
        });

        // NewsListActivity: {catalogId: city id}, pages of NEWS_PAGE with nextPageURL.
        b.on("getNewsList", r -> {
            String city = r.str("catalogId");
            JsonArray items = new JsonArray();
            for (JsonElement e : b.section("news")) {
                JsonObject n = e.getAsJsonObject();
                if (city.equals(Backend.str(n, "cityId"))) {
                    JsonObject o = new JsonObject();
                    for (String f : new String[]{"id", "title", "type", "date", "photo", "content"}) {
                        o.addProperty(f, Backend.str(n, f));
                    }
                    o.addProperty("url", b.pageUrl("news", Backend.str(n, "id")));
                    o.addProperty("shareUrl", b.pageUrl("news", Backend.str(n, "id")));
                    items.add(o);
                }
            }
            return Reply.page(b, r, items, NEWS_PAGE);
        });

        // MySetUpActivity / UserInfoActivity: the logged-in user (by X-TOKEN); read with Gson from the whole reply.
        b.on("getUserInfo", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            JsonObject d = new JsonObject();
            for (String f : new String[]{"phone", "name", "photo", "jifen"}) {
                d.addProperty(f, Backend.str(user, f));
            }
            return Reply.both(d);
        });

        b.page("news", id -> {
            JsonObject n = b.find("news", "id", id);
            return n == null ? null : html(Backend.str(n, "title"),
                    Backend.str(n, "date") + " " + Backend.str(n, "type"), Backend.str(n, "content"));
        });

        b.page("activity", cityId -> {
            JsonObject a = b.find("activities", "cityId", cityId);
            return a == null ? null : html(Backend.str(a, "title"), "", Backend.str(a, "content"));
        });
    }

    /** The lowest or highest price (万) of the series' cars, "0" when it has none. */
    static String price(Backend b, String seriesId, boolean lowest) {
        BigDecimal best = null;
        for (JsonElement e : b.section("cars")) {
            JsonObject c = e.getAsJsonObject();
            if (seriesId.equals(Backend.str(c, "seriesId"))) {
                BigDecimal p = new BigDecimal(Backend.str(c, "price"));
                if (best == null || (lowest ? p.compareTo(best) < 0 : p.compareTo(best) > 0)) {
                    best = p;
                }
            }
        }
        return best == null ? "0" : best.stripTrailingZeros().toPlainString();
    }

    static String html(String title, String sub, String content) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2><p>" + sub + "</p><p>" + content + "</p></body></html>";
    }
}
