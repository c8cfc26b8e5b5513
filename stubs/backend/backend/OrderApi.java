// Local replacement of the app's backend: my orders and their detail, refunds (reasons, apply, list,
// detail, cancel), coupon activation by code and the 4S discount payment. Not part of the app.
//
// Sections: "orders" (shared with SaleApi: orderId, id, phone, the Order/OrderDetail fields, orderState
// 0 unpaid, 1 paid, 3 refund pending, 4 refunded, 5 refunded and rest to pay, 6 refund refused, msgs
// [{date, statusMsg}] oldest first), "refundReasons" [{id, desc}], "refunds" [{refundId, orderId, phone,
// reasonId, refundReason, desc, refundMoney, date, status: pending | done | cancelled}], "coupons"
// (SaleApi's; status 0 = not activated, 1 = usable, 2 = used), "discountPays" (fields as
// model/DiscountPay.java plus plate_number; paystatus 0 unpaid, 1 paid).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class OrderApi implements Backend.Api {

    static final int ORDER_PAGE = 5;
    private final Random random = new Random();

    public void register(final Backend b) {

        // MyOrderListActivity: {phone} → the caller's orders, newest first, paged.
        b.on("getMyOrder", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            JsonArray items = new JsonArray();
            for (JsonObject o : newest(b, Backend.str(user, "phone"), false)) {
                items.add(row(o));
            }
            return Reply.page(b, r, items, ORDER_PAGE);
        });

        // MyOrderDetailActivity: {orderId} → the order with its progress messages, newest first.
        b.on("getOrderInfoByOrderId", r -> {
            JsonObject o = SaleApi.own(b, r, r.str("orderId"));
            if (o == null) {
                return Reply.fail("订单不存在");
            }
            JsonObject d = new JsonObject();
            for (String f : new String[]{"orderId", "createTime", "payTime", "payType", "photo", "carName", "csPrice",
                    "earnestMoney", "payment", "cityname", "username", "phone", "gift", "couponType", "couponContent"}) {
                d.addProperty(f, Backend.str(o, f));
            }
            d.add("orderState", o.get("orderState"));
            JsonArray msgs = new JsonArray();
            JsonArray all = SaleApi.array(o, "msgs");
            for (int i = all.size() - 1; i >= 0; i--) {
                msgs.add(all.get(i));
            }
            d.add("msgs", msgs);
            return Reply.ok(d);
        });

        // ApplyRefundActivity (no data): the refund reasons.
        b.on("getRefundReason", r -> Reply.ok(b.section("refundReasons")));

        // ApplyRefundActivity: {orderId, reasonId, msg} → a pending refund of the deposit; the order goes to 3.
        b.on("requestMyRefund", r -> {
            JsonObject o = SaleApi.own(b, r, r.str("orderId"));
            JsonObject reason = b.find("refundReasons", "id", r.str("reasonId"));
            if (o == null) {
                return Reply.fail("订单不存在");
            }
            if (o.get("orderState").getAsInt() != 1) {
                return Reply.fail("该订单当前不能申请退款");
            }
            if (reason == null) {
                return Reply.fail("请选择退款原因");
            }
            String now = SaleApi.now();
            JsonObject refund = new JsonObject();
            refund.addProperty("refundId", "RF" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + String.format("%04d", b.section("refunds").size() + 1));
            refund.addProperty("orderId", Backend.str(o, "orderId"));
            refund.addProperty("phone", Backend.str(o, "phone"));
            refund.addProperty("reasonId", Backend.str(reason, "id"));
            refund.addProperty("refundReason", Backend.str(reason, "desc"));
            refund.addProperty("desc", r.str("msg"));
            refund.addProperty("refundMoney", Backend.str(o, "earnestMoney"));
            refund.addProperty("date", now);
            refund.addProperty("status", "pending");
            b.section("refunds").add(refund);
            o.addProperty("orderState", 3);
            addMsg(o, now, "申请退款：" + Backend.str(reason, "desc"));
            return Reply.ok(null).msg("退款申请已提交");
        });

        // MyRefundListActivity: {phone} → the caller's orders that have a refund, newest first, paged.
        b.on("getMyRefund", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            JsonArray items = new JsonArray();
            for (JsonObject o : newest(b, Backend.str(user, "phone"), true)) {
                items.add(row(o));
            }
            return Reply.page(b, r, items, ORDER_PAGE);
        });

        // RefundDetailActivity: {orderId} → the order's latest refund.
        b.on("getRefundDetailInfo", r -> {
            JsonObject o = SaleApi.own(b, r, r.str("orderId"));
            JsonObject refund = o == null ? null : latestRefund(b, Backend.str(o, "orderId"));
            if (refund == null) {
                return Reply.fail("退款记录不存在");
            }
            JsonObject d = new JsonObject();
            for (String f : new String[]{"refundId", "orderId", "refundMoney", "date", "refundReason", "desc"}) {
                d.addProperty(f, Backend.str(refund, f));
            }
            d.add("orderState", o.get("orderState"));
            return Reply.ok(d);
        });

        // MyOrderList / MyRefundList / RefundDetail: {orderId} → the pending refund is cancelled, the order paid again.
        b.on("abolishRefundById", r -> {
            JsonObject o = SaleApi.own(b, r, r.str("orderId"));
            JsonObject refund = o == null ? null : latestRefund(b, Backend.str(o, "orderId"));
            if (o == null) {
                return Reply.fail("订单不存在");
            }
            if (o.get("orderState").getAsInt() != 3 || refund == null || !"pending".equals(Backend.str(refund, "status"))) {
                return Reply.fail("该订单没有受理中的退款申请");
            }
            refund.addProperty("status", "cancelled");
            o.addProperty("orderState", 1);
            addMsg(o, SaleApi.now(), "已取消退款申请");
            return Reply.ok(null).msg("已取消退款申请");
        });

        // CouponActivity (?data=): {couponCode, phone, tbTemaihuiId} → dataList {flag "1" activated | "0", msg}.
        b.on("queryAndEnableByCouponCode", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            String phone = Backend.str(user, "phone");
            JsonObject c = b.find("coupons", "coupon_code", r.str("couponCode").trim());
            String msg;
            if (c == null || c.get("isdelete").getAsInt() != 0) {
                msg = "激活码不存在";
            } else if (c.get("status").getAsInt() == 2) {
                msg = "该优惠券已使用";
            } else if (c.get("status").getAsInt() == 1 || !Backend.str(c, "phone").isEmpty() && !phone.equals(Backend.str(c, "phone"))) {
                msg = "该优惠券已被激活";
            } else if (Backend.str(c, "end_date").compareTo(new SimpleDateFormat("yyyy.MM.dd").format(new Date())) < 0) {
                msg = "该优惠券已过期";
            } else {
                c.addProperty("status", 1);
                c.addProperty("phone", phone);
                return Reply.ok(flag("1", "激活成功")).msg("激活成功");
            }
            return Reply.ok(flag("0", msg)).msg(msg);
        });

        // DiscountPayActivity (?data=, Gson, fields at top level): {phone, plate_number, service_cost, discount,
        // pay_value, pay_type} → a new unpaid record with its order number and 4S check stub.
        b.on("pay_xp", r -> {
            JsonObject user = b.user(r);
            if (user == null) {
                return Reply.fail("请先登录");
            }
            int cost = r.num("service_cost", 0);
            int discount = (int) (cost * 0.5f);
            String plate = r.str("plate_number").trim();
            String type = r.str("pay_type");
            if (plate.isEmpty() || cost <= 0) {
                return Reply.fail("请填写车牌号和服务费用");
            }
            if (r.num("discount", -1) != discount || r.num("pay_value", -1) != cost - discount) {
                return Reply.fail("订单金额有误");
            }
            if (!"0".equals(type) && !"1".equals(type)) {
                return Reply.fail("支付方式不正确");
            }
            int id = 1;
            for (JsonElement e : b.section("discountPays")) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("orderid", "XP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id));
            p.addProperty("ssss_check_id", "4S" + String.format("%06d", random.nextInt(1000000)));
            p.addProperty("phone", Backend.str(user, "phone"));
            p.addProperty("plate_number", plate);
            p.addProperty("service_cost", cost);
            p.addProperty("discount", discount);
            p.addProperty("pay_value", cost - discount);
            p.addProperty("pay_type", Integer.parseInt(type));
            p.addProperty("paystatus", 0);
            p.addProperty("pay_time", 0);
            b.section("discountPays").add(p);
            return Reply.both(p.deepCopy());
        });

        // DiscountPayActivity after the SDK answered paid: {id} → the caller's record is paid.
        b.on("modify_xp", r -> {
            JsonObject user = b.user(r);
            JsonObject p = b.find("discountPays", "id", r.str("id"));
            if (user == null || p == null || !Backend.str(user, "phone").equals(Backend.str(p, "phone"))) {
                return Reply.fail("订单不存在");
            }
            if (p.get("paystatus").getAsInt() != 0) {
                return Reply.fail("该订单已支付");
            }
            p.addProperty("paystatus", 1);
            p.addProperty("pay_time", System.currentTimeMillis() / 1000);
            return Reply.ok(null).msg("支付成功");
        });
    }

    /** The phone's orders (only those with a refund when refunds is set), newest first. */
    static List<JsonObject> newest(Backend b, String phone, boolean refunds) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : b.section("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (phone.equals(Backend.str(o, "phone")) && (!refunds || latestRefund(b, Backend.str(o, "orderId")) != null)) {
                list.add(o);
            }
        }
        Collections.sort(list, (x, y) -> Backend.str(y, "orderTime").compareTo(Backend.str(x, "orderTime")));
        return list;
    }

    /** A list row: the fields the order lists read. */
    static JsonObject row(JsonObject o) {
        JsonObject d = new JsonObject();
        for (String f : new String[]{"orderId", "orderTime", "photo", "carName", "csPrice", "earnestMoney"}) {
            d.addProperty(f, Backend.str(o, f));
        }
        d.add("orderState", o.get("orderState"));
        return d;
    }

    /** The order's most recent refund record, or null. */
    static JsonObject latestRefund(Backend b, String orderId) {
        JsonObject last = null;
        for (JsonElement e : b.section("refunds")) {
            if (orderId.equals(Backend.str(e.getAsJsonObject(), "orderId"))) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }

    static void addMsg(JsonObject o, String date, String statusMsg) {
        if (!o.has("msgs")) {
            o.add("msgs", new JsonArray());
        }
        o.getAsJsonArray("msgs").add(SaleApi.msg(date, statusMsg));
    }

    static JsonObject flag(String flag, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("flag", flag);
        d.addProperty("msg", msg);
        return d;
    }
}
