// Local replacement of the app's backend: the points mall and its exchanges, delivery addresses, the
// daily lottery and gift applications (getJifenIndex, myJifenDetailList, orderJifenProduct,
// sendJifenCoupon, myJifenOrderList, myDeliveryList, insertDelivery, getUserDialInfo, saveUserDial,
// saveGiftInfo, getGiftInfo). Not part of the app.
//
// Sections: jifenProducts (the mall, with stock product_count), jifenDetails (points history),
// jifenOrders (exchanges), deliveries (addresses), dialPrizes (the wheel's 8 sectors idx 0..7 with
// weight and jifen), dial {perDay}, dialDraws (draws made), dialPending {phone: drawn prize not yet
// saved}, gifts (applications; the uploaded zip is kept on disk, its path in zipFile).
// The caller is b.user(r) (X-TOKEN), except saveGiftInfo, which the app sends without headers: it
// names the user by cellPhone. A user's points are users[].jifen.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Registers handlers with the Backend by name; most resolve the caller with b.user and return a
 * failure reply when there is none, then read and change the shared JSON sections in place, so
 * later calls see earlier changes. The lottery needs getUserDialInfo before saveUserDial: the
 * first draws a prize by weight and holds it under the phone in dialPending, numbered past all
 * recorded and pending draws; the second accepts only a matching dialNum and dialType, moves the
 * draw to dialDraws and credits any jifen. An exchange checks stock, points, the per-user limit
 * and then the address before it takes the points and stock and writes the history and order
 * records. Lists come from mine, which gives the newest matching items first.
 */
public class PointsApi implements Backend.Api {

    static final int PRODUCT_PAGE = 4;
    static final int ORDER_PAGE = 5;
    static final int GIFT_PAGE = 5;
    /** The four proofs the gift zip must hold (name before the extension). */
    static final String[] PROOFS = {"giftProve", "carInvoiceProve", "drivingProve", "cardProve"};

    private final Random random = new Random();

    public void register(final Backend b) {

        // IntegrationShopActivity: {cityId, phone} → dataList {myJifen, bannerMap, productList (paged)}.
        b.on("getJifenIndex", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String city = r.str("cityId");
            JsonObject banner = null;
            JsonArray products = new JsonArray();
            for (JsonElement e : b.section("jifenProducts")) {
                JsonObject p = e.getAsJsonObject();
                String pc = Backend.str(p, "cityId");
                if (!pc.isEmpty() && !pc.equals(city)) {
                    continue;
                }
                if (banner == null && p.has("is_banner") && p.get("is_banner").getAsInt() == 1) {
                    banner = p;
                }
                products.add(p);
            }
            Reply page = Reply.page(b, r, products, PRODUCT_PAGE);
            JsonObject d = new JsonObject();
            d.addProperty("myJifen", Backend.str(user, "jifen"));
            if (banner != null) {
                d.add("bannerMap", banner);
            }
            d.add("productList", page.body.get("dataList"));
            page.body.add("dataList", d);
            return page;
        });

        // IntegrationHistoryActivity: {phone} → the caller's points credits and debits, newest first.
        b.on("myJifenDetailList", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            return Reply.ok(mine(b, "jifenDetails", "userPhone", Backend.str(user, "phone")));
        });

        // GoodsDetailActivity (virtual: dataList = the exchange code) and ExchangeRealActivity (with
        // tbJifenDeliveryId): {tbJifenProductId, phone[, tbJifenDeliveryId]}. Takes the price off the
        // user's points and one off the stock.
        b.on("orderJifenProduct", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String phone = Backend.str(user, "phone");
            JsonObject p = b.find("jifenProducts", "id", r.str("tbJifenProductId"));
            if (p == null) {
                return Reply.fail("商品不存在");
            }
            if (p.get("status").getAsInt() != 1) {
                return Reply.fail("该商品尚未开始兑换");
            }
            if (p.get("product_count").getAsInt() <= 0) {
                return Reply.fail("商品已兑完");
            }
            int price = p.get("pay_jifen").getAsInt();
            int points = user.get("jifen").getAsInt();
            if (points < price) {
                return Reply.fail("积分不足，还差" + (price - points) + "积分");
            }
            int rule = p.has("product_rule") ? p.get("product_rule").getAsInt() : 0;
            if (rule > 0 && mine(b, "jifenOrders", "phone", phone, "tb_jifen_product_id", Backend.str(p, "id")).size() >= rule) {
                return Reply.fail("该商品每人限兑" + rule + "次");
            }
            boolean virtual = p.get("product_type").getAsInt() == 2;
            JsonObject address = null;
            if (!virtual) {
                address = b.find("deliveries", "id", r.str("tbJifenDeliveryId"));
                if (address == null || !phone.equals(Backend.str(address, "phone"))) {
                    return Reply.fail("请选择收货地址");
                }
            }
            user.addProperty("jifen", points - price);
            p.addProperty("product_count", p.get("product_count").getAsInt() - 1);
            String now = now();

            JsonObject detail = new JsonObject();
            detail.addProperty("id", nextId(b, "jifenDetails"));
            detail.addProperty("userPhone", phone);
            detail.addProperty("jifen", -price);
            detail.addProperty("remark", "兑换" + Backend.str(p, "product_name"));
            detail.addProperty("adddate", now);
            b.section("jifenDetails").add(detail);

            JsonObject order = new JsonObject();
            int id = nextId(b, "jifenOrders");
            order.addProperty("id", String.valueOf(id));
            order.addProperty("phone", phone);
            order.addProperty("product_name", Backend.str(p, "product_name"));
            order.addProperty("product_pic_93", Backend.str(p, "product_pic_format"));
            order.addProperty("product_type", Backend.str(p, "product_type"));
            order.addProperty("tb_jifen_product_id", Backend.str(p, "id"));
            order.addProperty("jifen_orderid", "JF" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
            order.addProperty("pay_jifen", String.valueOf(price));
            order.addProperty("status", "0");
            order.addProperty("exchange_time_format", now);
            order.addProperty("end_time_format", Backend.str(p, "end_time"));
            if (virtual) {
                order.addProperty("jifen_coupon", String.format("%012d", (long) (random.nextDouble() * 1e12)));
            } else {
                order.addProperty("tb_jifen_delivery_id", Backend.str(address, "id"));
                for (String f : new String[]{"delivery_name", "delivery_phone", "delivery_address"}) {
                    order.addProperty(f, Backend.str(address, f));
                }
            }
            b.section("jifenOrders").add(order);
            return Reply.ok(new JsonPrimitive(Backend.str(order, virtual ? "jifen_coupon" : "jifen_orderid")));
        });

        // ExchangeSuccessActivity: {phone, jifen_coupon} → the code is sent again by SMS (printed here).
        b.on("sendJifenCoupon", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String phone = Backend.str(user, "phone");
            JsonArray orders = mine(b, "jifenOrders", "phone", phone, "jifen_coupon", r.str("jifen_coupon"));
            if (r.str("jifen_coupon").isEmpty() || orders.size() == 0) {
                return Reply.fail("兑换码不存在");
            }
            JsonObject order = orders.get(0).getAsJsonObject();
            order.addProperty("sent", order.has("sent") ? order.get("sent").getAsInt() + 1 : 1);
            System.out.println("[sms] " + phone + ": 您兑换的" + Backend.str(order, "product_name") + "兑换码为"
                    + Backend.str(order, "jifen_coupon") + "，有效期至" + Backend.str(order, "end_time_format"));
            return Reply.ok(null).msg("发送成功");
        });

        // ExchangeHistoryActivity: {phone} → the caller's exchanges, newest first, paged.
        b.on("myJifenOrderList", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            return Reply.page(b, r, mine(b, "jifenOrders", "phone", Backend.str(user, "phone")), ORDER_PAGE);
        });

        // AddressActivity / ExchangeRealActivity: {phone} → the caller's addresses (not deleted).
        b.on("myDeliveryList", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : b.section("deliveries")) {
                JsonObject a = e.getAsJsonObject();
                if (Backend.str(user, "phone").equals(Backend.str(a, "phone")) && !"1".equals(Backend.str(a, "isdelete"))) {
                    list.add(a);
                }
            }
            return Reply.ok(list);
        });

        // AddressAddActivity: {phone, delivery_name, delivery_phone, delivery_address[, id]}: adds an
        // address, or changes the caller's address with that id.
        b.on("insertDelivery", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String name = r.str("delivery_name").trim();
            String tel = r.str("delivery_phone").trim();
            String place = r.str("delivery_address").trim();
            if (name.isEmpty() || tel.isEmpty() || place.isEmpty()) {
                return Reply.fail("请填写完整的收货信息");
            }
            String phone = Backend.str(user, "phone");
            JsonObject a;
            if (r.data.has("id")) {
                a = b.find("deliveries", "id", r.str("id"));
                if (a == null || !phone.equals(Backend.str(a, "phone"))) {
                    return Reply.fail("地址不存在");
                }
            } else {
                a = new JsonObject();
                a.addProperty("id", String.valueOf(nextId(b, "deliveries")));
                a.addProperty("phone", phone);
                a.addProperty("isused", b.find("deliveries", "phone", phone) == null ? "1" : "0");
                a.addProperty("isdelete", "0");
                a.addProperty("c_time", now());
                b.section("deliveries").add(a);
            }
            a.addProperty("delivery_name", name);
            a.addProperty("delivery_phone", tel);
            a.addProperty("delivery_address", place);
            a.addProperty("m_time", now());
            return Reply.ok(null).msg("保存成功");
        });

        // LotteryDrawActivity: {phone} → top-level {num (draws left today), dialNum, dialType, idx, gift}:
        // the prize of the next draw, drawn here by weight and kept until saveUserDial records it.
        b.on("getUserDialInfo", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String phone = Backend.str(user, "phone");
            JsonObject pending = b.object("dialPending");
            if (!pending.has(phone)) {
                JsonObject prize = drawPrize(b);
                if (prize == null) {
                    return Reply.fail("暂无抽奖活动");
                }
                JsonObject draw = new JsonObject();
                draw.addProperty("dialNum", nextDialNum(b));
                draw.addProperty("dialType", prize.get("dialType").getAsInt());
                draw.addProperty("idx", prize.get("idx").getAsInt());
                draw.addProperty("gift", Backend.str(prize, "gift"));
                pending.add(phone, draw);
            }
            JsonObject d = pending.getAsJsonObject(phone).deepCopy();
            d.addProperty("num", drawsLeft(b, phone));
            return Reply.both(d);
        });

        // LotteryDrawActivity: {phone, dialType, dialNum} → records the pending draw; a prize with
        // jifen adds to the user's points.
        b.on("saveUserDial", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String phone = Backend.str(user, "phone");
            if (drawsLeft(b, phone) < 1) {
                return Reply.fail("您今天已经抽过啦，明天记得再来呦~");
            }
            JsonObject pending = b.object("dialPending");
            JsonObject draw = pending.has(phone) ? pending.getAsJsonObject(phone) : null;
            if (draw == null || r.num("dialNum", -1) != draw.get("dialNum").getAsInt()
                    || r.num("dialType", -1) != draw.get("dialType").getAsInt()) {
                return Reply.fail("抽奖信息有误");
            }
            pending.remove(phone);
            JsonObject record = draw.deepCopy();
            record.addProperty("phone", phone);
            record.addProperty("time", now());
            b.section("dialDraws").add(record);
            JsonObject prize = b.find("dialPrizes", "dialType", Backend.str(draw, "dialType"));
            int jifen = prize != null && prize.has("jifen") ? prize.get("jifen").getAsInt() : 0;
            if (jifen > 0) {
                user.addProperty("jifen", user.get("jifen").getAsInt() + jifen);
                JsonObject detail = new JsonObject();
                detail.addProperty("id", nextId(b, "jifenDetails"));
                detail.addProperty("userPhone", phone);
                detail.addProperty("jifen", jifen);
                detail.add("remark", null);
                detail.addProperty("adddate", now());
                b.section("jifenDetails").add(detail);
            }
            return Reply.ok(null).msg("恭喜您抽中了" + Backend.str(draw, "gift"));
        });

        // ApplyGiftActivity: raw POST, ?data={cellPhone, driverName, driverNo, drivingDate, carInvoiceDate,
        // comment, address, …, contentLength}, body = the zip of the four proof photos.
        b.on("saveGiftInfo", r -> {
            String phone = r.str("cellPhone");
            if (b.find("users", "phone", phone) == null) {
                return Reply.fail("用户不存在");
            }
            for (String f : new String[]{"driverName", "driverNo", "drivingDate", "carInvoiceDate", "address"}) {
                if (r.str(f).trim().isEmpty()) {
                    return Reply.fail("请填写完整的申请信息");
                }
            }
            if (r.body == null || r.body.length == 0 || r.num("contentLength", -1) != r.body.length) {
                return Reply.fail("上传文件不完整");
            }
            JsonArray photos = new JsonArray();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    photos.add(entry.getName());
                }
            }
            for (String proof : PROOFS) {
                boolean found = false;
                for (JsonElement e : photos) {
                    found |= e.getAsString().startsWith(proof + ".");
                }
                if (!found) {
                    return Reply.fail("请上传全部四张证明照片");
                }
            }
            int id = nextId(b, "gifts");
            String number = "LP" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
            File dir = new File(System.getProperty("backend.uploads", System.getProperty("java.io.tmpdir") + "/backend-uploads"));
            dir.mkdirs();
            File zipFile = new File(dir, number + "-" + System.nanoTime() + ".zip");
            Files.write(zipFile.toPath(), r.body);
            JsonObject g = new JsonObject();
            g.addProperty("id", id);
            g.addProperty("phone", phone);
            g.addProperty("giftNumber", number);
            g.addProperty("giftDate", now());
            g.addProperty("giftState", "审核中");
            for (String f : new String[]{"driverName", "driverNo", "drivingDate", "carInvoiceDate", "comment", "address"}) {
                g.addProperty(f, r.str(f).trim());
            }
            g.add("photos", photos);
            g.addProperty("zipFile", zipFile.getAbsolutePath());
            b.section("gifts").add(g);
            return Reply.ok(null).msg("申请提交成功");
        });

        // ApplyGiftQueryActivity: {cellPhone} → the caller's applications, newest first, paged.
        b.on("getGiftInfo", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(b, "gifts", "phone", Backend.str(user, "phone"))) {
                JsonObject g = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                for (String f : new String[]{"giftNumber", "giftDate", "giftState", "driverName", "driverNo", "address"}) {
                    o.addProperty(f, Backend.str(g, f));
                }
                list.add(o);
            }
            return Reply.page(b, r, list, GIFT_PAGE);
        });
    }

    /** Items of a section whose fields equal the values (pairs field, value), newest (last) first. */
    static JsonArray mine(Backend b, String section, String... fieldValues) {
        JsonArray out = new JsonArray();
        JsonArray all = b.section(section);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject o = all.get(i).getAsJsonObject();
            boolean match = true;
            for (int k = 0; k < fieldValues.length; k += 2) {
                match &= fieldValues[k + 1].equals(Backend.str(o, fieldValues[k]));
            }
            if (match) {
                out.add(o);
            }
        }
        return out;
    }

    /** One more than the highest numeric id in the section. */
    static int nextId(Backend b, String section) {
        int max = 0;
        for (JsonElement e : b.section(section)) {
            try {
                max = Math.max(max, Integer.parseInt(Backend.str(e.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        return max + 1;
    }

    static int nextDialNum(Backend b) {
        int max = 0;
        for (JsonElement e : b.section("dialDraws")) {
            max = Math.max(max, e.getAsJsonObject().get("dialNum").getAsInt());
        }
        for (java.util.Map.Entry<String, JsonElement> e : b.object("dialPending").entrySet()) {
            max = Math.max(max, e.getValue().getAsJsonObject().get("dialNum").getAsInt());
        }
        return max + 1;
    }

    /** dial.perDay less the draws the user made today. */
    static int drawsLeft(Backend b, String phone) {
        JsonObject dial = b.object("dial");
        int left = dial.has("perDay") ? dial.get("perDay").getAsInt() : 0;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonElement e : mine(b, "dialDraws", "phone", phone)) {
            if (Backend.str(e.getAsJsonObject(), "time").startsWith(today)) {
                left--;
            }
        }
        return Math.max(0, left);
    }

    /** A prize picked by weight (sectors with weight 0 never come up), or null when none can. */
    JsonObject drawPrize(Backend b) {
        int total = 0;
        for (JsonElement e : b.section("dialPrizes")) {
            total += e.getAsJsonObject().get("weight").getAsInt();
        }
        if (total <= 0) {
            return null;
        }
        int pick = random.nextInt(total);
        for (JsonElement e : b.section("dialPrizes")) {
            pick -= e.getAsJsonObject().get("weight").getAsInt();
            if (pick < 0) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
