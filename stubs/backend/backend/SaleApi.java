// Local replacement of the app's backend: special sales (TeMai*) — detail, order form, order submit
// with the SMS code, checkstand, coupons for a sale, coupon use and payment confirmation. Not part of
// the app.
//
// Sections: "specialSales" (this area's seed), "coupons" (fields as model/Coupon.java; status 0 = not
// activated, 1 = usable, 2 = used), "orders" (created here with orderState 0 = unpaid, set to 1 by
// paySuccess), "smsCodes" {phone: code} (written by AccountApi), "users", "sessions".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SaleApi implements Backend.Api {

    static final String SALES = "specialSales";
    static final int COUPON_PAGE = 10;

    public void register(final Backend b) {

        // TeMaiDetailActivity: {temaihuiId} → temaihuiInfo.
        b.on("getTemaihuiInner", r -> {
            JsonObject s = b.find(SALES, "id", r.str("temaihuiId"));
            return s == null ? Reply.fail("特卖活动不存在") : Reply.ok(null).put("temaihuiInfo", info(b, s));
        });

        // NewTeMaiDetailActivity: {temaihuiId} → temaihuiInfo with typeMap {model: [type per colour]}.
        b.on("getSeriesTemaihuiInfo", r -> {
            JsonObject s = b.find(SALES, "id", r.str("temaihuiId"));
            if (s == null) {
                return Reply.fail("特卖活动不存在");
            }
            Map<String, JsonArray> byModel = new LinkedHashMap<String, JsonArray>();
            for (JsonElement e : array(s, "types")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String f : new String[]{"typeId", "color", "cprice", "tprice", "saveMoney", "num"}) {
                    o.addProperty(f, Backend.str(t, f));
                }
                byModel.computeIfAbsent(Backend.str(t, "model"), k -> new JsonArray()).add(o);
            }
            JsonObject typeMap = new JsonObject();
            for (Map.Entry<String, JsonArray> e : byModel.entrySet()) {
                typeMap.add(e.getKey(), e.getValue());
            }
            JsonObject info = info(b, s);
            info.add("typeMap", typeMap);
            return Reply.ok(null).put("temaihuiInfo", info);
        });

        // TeMaiMaiActivity: {temaihuiId} → buyCarInfo with carCityList[{cityName, cityId}].
        b.on("getTemaihuiBuyCar", r -> {
            JsonObject s = b.find(SALES, "id", r.str("temaihuiId"));
            return s == null ? Reply.fail("特卖活动不存在")
                    : Reply.ok(null).put("buyCarInfo", buyCar(b, s, null, "carCityList", "cityName", "cityId"));
        });

        // NewTeMaiMaiActivity: {temaihuiId, typeId} → buyCarInfo of that type, carCitys[{catalogName, catalogId}].
        b.on("getCarSeriesInfoByTypeId", r -> {
            JsonObject s = b.find(SALES, "id", r.str("temaihuiId"));
            JsonObject t = type(s, r.str("typeId"));
            return t == null ? Reply.fail("车型不存在")
                    : Reply.ok(null).put("buyCarInfo", buyCar(b, s, t, "carCitys", "catalogName", "catalogId"));
        });

        b.on("saveTemaihuiInfo", r -> order(b, r, false));
        b.on("saveSeriesTemaihuiInfo", r -> order(b, r, true));

        // TeMaiPayActivity: {orderId} → orderInfo of the caller's unpaid order.
        b.on("myCheckstand", r -> {
            JsonObject o = own(b, r, r.str("orderId"));
            if (o == null) {
                return Reply.fail("订单不存在");
            }
            if (o.get("orderState").getAsInt() != 0) {
                return Reply.fail("该订单已支付");
            }
            JsonObject d = new JsonObject();
            d.addProperty("carName", Backend.str(o, "carName"));
            d.addProperty("payment", Backend.str(o, "payment"));
            d.addProperty("cityName", Backend.str(o, "cityname"));
            d.addProperty("name", Backend.str(o, "username"));
            d.addProperty("phone", Backend.str(o, "phone"));
            d.addProperty("gift", Backend.str(o, "gift"));
            JsonObject info = new JsonObject();
            info.add("id", o.get("id"));
            info.addProperty("orderId", Backend.str(o, "orderId"));
            info.addProperty("temaihuiid", Backend.str(o, "temaihuiId"));
            info.addProperty("earnestMoney", Backend.str(o, "earnestMoney"));
            info.add("orderDetail", d);
            return Reply.ok(null).put("orderInfo", info);
        });

        // TeMaiPayActivity / CouponActivity (?data=): {phone, tbTemaihuiId ("" = any)} → the phone's
        // usable coupons (for that sale), paged.
        b.on("queryByPhoneTbTemaihuiId", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : b.section("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (usable(c, r.str("phone"), r.str("tbTemaihuiId"))) {
                    items.add(c);
                }
            }
            return Reply.page(b, r, items, COUPON_PAGE);
        });

        // TeMaiPayActivity (?data=): {phone, tbOrderId (order id), tbTemaihuiCouponId} → the coupon is
        // used on that order.
        b.on("updateCoupon", r -> {
            String phone = r.str("phone");
            JsonObject o = b.find("orders", "id", r.str("tbOrderId"));
            JsonObject c = b.find("coupons", "id", r.str("tbTemaihuiCouponId"));
            if (o == null || !phone.equals(Backend.str(o, "phone"))) {
                return Reply.fail("订单不存在");
            }
            if (c == null || !usable(c, phone, Backend.str(o, "temaihuiId"))) {
                return Reply.fail("优惠券不可用");
            }
            if (!"0".equals(Backend.str(o, "couponType"))) {
                return Reply.fail("该订单已使用优惠券");
            }
            boolean cash = c.get("money_or_gift").getAsInt() == 1;
            c.addProperty("status", 2);
            o.add("couponId", c.get("id"));
            o.addProperty("couponType", cash ? "1" : "2");
            o.addProperty("couponContent", cash ? Backend.str(c, "coupon_money") : Backend.str(c, "coupon_gift_money") + "元");
            return Reply.ok(null).msg("优惠券已使用");
        });

        // TeMaiPayActivity after the SDK answered paid: {orderId, type (1 Alipay, 2 WeChat)}.
        b.on("paySuccess", r -> {
            JsonObject o = own(b, r, r.str("orderId"));
            String type = r.str("type");
            if (o == null) {
                return Reply.fail("订单不存在");
            }
            if (o.get("orderState").getAsInt() != 0) {
                return Reply.fail("该订单已支付");
            }
            if (!"1".equals(type) && !"2".equals(type)) {
                return Reply.fail("支付方式不正确");
            }
            String now = now();
            o.addProperty("orderState", 1);
            o.addProperty("payTime", now);
            o.addProperty("payType", type);
            if (!o.has("msgs")) {
                o.add("msgs", new JsonArray());
            }
            o.getAsJsonArray("msgs").add(msg(now, "1".equals(type) ? "支付宝支付定金成功" : "微信支付定金成功"));
            return Reply.ok(null).msg("支付成功");
        });

        b.page("temai", id -> {
            JsonObject s = b.find(SALES, "id", id);
            return s == null ? null : StartApi.html(Backend.str(s, "carName"), Backend.str(s, "title"),
                    Backend.str(s, "shareMsg"));
        });
    }

    /** The detail both detail screens show. */
    static JsonObject info(Backend b, JsonObject s) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"carName", "title", "photo", "csPrice", "tmPrice", "saveMoney", "earnestMoney", "shareMsg"}) {
            o.addProperty(f, Backend.str(s, f));
        }
        o.addProperty("url", b.pageUrl("temai", Backend.str(s, "id")));
        o.add("detailPhotoList", list(array(s, "detailPhotos"), "photo"));
        return o;
    }

    /** The order form's data: the sale (or one type of it), its cities, payments and gifts. */
    static JsonObject buyCar(Backend b, JsonObject s, JsonObject type, String cities, String nameKey, String idKey) {
        JsonObject o = new JsonObject();
        o.addProperty("temaihuiId", Backend.str(s, "id"));
        o.addProperty("photo", Backend.str(s, "photo"));
        o.addProperty("carId", Backend.str(s, "carId"));
        o.addProperty("carName", carName(s, type));
        o.addProperty("csPrice", type == null ? Backend.str(s, "csPrice") : Backend.str(type, "cprice"));
        o.addProperty("tmPrice", type == null ? Backend.str(s, "tmPrice") : Backend.str(type, "tprice"));
        o.addProperty("earnestMoney", Backend.str(s, "earnestMoney"));
        JsonArray list = new JsonArray();
        for (JsonElement id : array(s, "cityIds")) {
            JsonObject city = b.find("cities", "id", id.getAsString());
            if (city != null) {
                JsonObject c = new JsonObject();
                c.addProperty(nameKey, Backend.str(city, "name"));
                c.addProperty(idKey, Backend.str(city, "id"));
                list.add(c);
            }
        }
        o.add(cities, list);
        o.add("paymentList", list(array(s, "payments"), "payment"));
        o.add("giftList", list(array(s, "gifts"), "gift"));
        return o;
    }

    /**
     * saveTemaihuiInfo / saveSeriesTemaihuiInfo: {temaihuiId, carId, payment, cityId, name, phone, gift,
     * earnestMoney, code[, typeId], userPhone}. A caller without a session must bring the SMS code sent
     * to the phone; the order is then the phone's, and the reply logs it in (resultInfo.token).
     */
    static Reply order(Backend b, Request r, boolean typed) {
        JsonObject s = b.find(SALES, "id", r.str("temaihuiId"));
        JsonObject type = typed ? type(s, r.str("typeId")) : null;
        if (s == null || typed && type == null) {
            return Reply.fail("特卖活动不存在");
        }
        String name = r.str("name").trim();
        String phone = r.str("phone").trim();
        String gift = r.str("gift");
        JsonObject city = has(s, "cityIds", r.str("cityId")) ? b.find("cities", "id", r.str("cityId")) : null;
        if (name.isEmpty() || !phone.matches("1\\d{10}")) {
            return Reply.fail("请填写正确的姓名和手机号");
        }
        if (city == null || !has(s, "payments", r.str("payment")) || array(s, "gifts").size() > 0 && !has(s, "gifts", gift)) {
            return Reply.fail("请选择城市、付款方式和礼品");
        }
        JsonObject user = b.user(r);
        String token = r.token;
        if (user == null) {
            JsonObject codes = b.object("smsCodes");
            if (!codes.has(phone) || !codes.get(phone).getAsString().equals(r.str("code").trim())) {
                return Reply.fail("验证码错误");
            }
            codes.remove(phone);
            user = b.find("users", "phone", phone);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("phone", phone);
                user.addProperty("name", name);
                user.addProperty("photo", "");
                user.addProperty("jifen", 0);
                b.section("users").add(user);
            }
            token = UUID.randomUUID().toString().replace("-", "");
            b.sessions().addProperty(token, phone);
        }
        int id = 1;
        for (JsonElement e : b.section("orders")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        String now = now();
        JsonObject o = new JsonObject();
        o.addProperty("orderId", "TM" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
        o.addProperty("id", id);
        o.addProperty("phone", Backend.str(user, "phone"));
        o.addProperty("temaihuiId", Backend.str(s, "id"));
        o.addProperty("typeId", type == null ? "" : Backend.str(type, "typeId"));
        o.addProperty("carId", Backend.str(s, "carId"));
        o.addProperty("photo", Backend.str(s, "photo"));
        o.addProperty("carName", carName(s, type));
        o.addProperty("csPrice", type == null ? Backend.str(s, "tmPrice") : Backend.str(type, "tprice"));
        o.addProperty("earnestMoney", Backend.str(s, "earnestMoney"));
        o.addProperty("orderState", 0);
        o.addProperty("orderTime", now);
        o.addProperty("createTime", now);
        o.addProperty("payTime", "");
        o.addProperty("payType", "");
        o.addProperty("payment", r.str("payment"));
        o.addProperty("gift", array(s, "gifts").size() > 0 ? gift : "");
        o.addProperty("username", name);
        o.addProperty("cityname", Backend.str(city, "name"));
        o.addProperty("cityId", Backend.str(city, "id"));
        o.addProperty("couponType", "0");
        o.addProperty("couponContent", "");
        JsonArray msgs = new JsonArray();
        msgs.add(msg(now, "订单已提交，待支付定金"));
        o.add("msgs", msgs);
        b.section("orders").add(o);

        JsonObject res = new JsonObject();
        res.addProperty("token", token);
        res.addProperty("userPhone", Backend.str(user, "phone"));
        res.addProperty("userName", Backend.str(user, "name").isEmpty() ? name : Backend.str(user, "name"));
        res.addProperty("orderId", Backend.str(o, "orderId"));
        return Reply.ok(null).put("resultInfo", res);
    }

    /** A coupon the phone may use now (on the sale, when one is given). */
    static boolean usable(JsonObject c, String phone, String saleId) {
        String sales = Backend.str(c, "tb_temaihui_ids");
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        return !phone.isEmpty() && phone.equals(Backend.str(c, "phone")) && c.get("status").getAsInt() == 1
                && c.get("isdelete").getAsInt() == 0 && Backend.str(c, "end_date").compareTo(today) >= 0
                && (saleId.isEmpty() || sales.isEmpty() || Arrays.asList(sales.split(",")).contains(saleId));
    }

    /** The caller's order by orderId, or null. */
    static JsonObject own(Backend b, Request r, String orderId) {
        JsonObject user = b.user(r);
        JsonObject o = b.find("orders", "orderId", orderId);
        return user == null || o == null || !Backend.str(user, "phone").equals(Backend.str(o, "phone")) ? null : o;
    }

    static JsonObject type(JsonObject s, String typeId) {
        for (JsonElement e : array(s, "types")) {
            if (typeId.equals(Backend.str(e.getAsJsonObject(), "typeId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String carName(JsonObject s, JsonObject type) {
        String name = Backend.str(s, "carName");
        return type == null ? name : name + " " + Backend.str(type, "model") + " " + Backend.str(type, "color");
    }

    static JsonArray array(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    static boolean has(JsonObject o, String field, String value) {
        for (JsonElement e : array(o, field)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** [{key: value}, …] from an array of strings. */
    static JsonArray list(JsonArray values, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : values) {
            JsonObject o = new JsonObject();
            o.add(key, e);
            list.add(o);
        }
        return list;
    }

    static JsonObject msg(String date, String statusMsg) {
        JsonObject m = new JsonObject();
        m.addProperty("date", date);
        m.addProperty("statusMsg", statusMsg);
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
