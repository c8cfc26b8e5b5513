/*
 * Coupon record filled from one JSON object by its constructor, each field read from the key of
 * the same name. Reads go through JsonUtils, whose handling of missing or mistyped keys decides
 * the defaults; coupon_gift_money is the one field read as text and parsed here.
 */
package com.cyravan.chetuanapp.model;

import com.rl01.lib.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Coupon implements Serializable {

    public String tb_temaihui_ids;
    public int id;
    public String phone;
    public String end_date;
    public int coupon_money;
    public String partner_code;
    public int money_or_gift;
    public int status;
    public int tb_temaihui_coupon_phone_id;
    public String track;
    public int isdelete;
    public String coupon_code;
    public int coupon_gift_money;
    public String coupon_gift_gift;
    public String start_date;
    public String coupon_share_type;
    public String activity_code;

    public Coupon(JSONObject jsonObject) {

        tb_temaihui_ids = JsonUtils.getString(jsonObject, "tb_temaihui_ids");

        // Int fields use JsonUtils.getInt for conversion, unlike coupon_gift_money further down.
        id = JsonUtils.getInt(jsonObject, "id");

        phone = JsonUtils.getString(jsonObject, "phone");

        end_date = JsonUtils.getString(jsonObject, "end_date");

        coupon_money = JsonUtils.getInt(jsonObject, "coupon_money");

        partner_code = JsonUtils.getString(jsonObject, "partner_code");

        money_or_gift = JsonUtils.getInt(jsonObject, "money_or_gift");

        status = JsonUtils.getInt(jsonObject, "status");

        tb_temaihui_coupon_phone_id = JsonUtils.getInt(jsonObject, "tb_temaihui_coupon_phone_id");

        track = JsonUtils.getString(jsonObject, "track");

        isdelete = JsonUtils.getInt(jsonObject, "isdelete");

        coupon_code = JsonUtils.getString(jsonObject, "coupon_code");

        // Text such as "12" gives 12, while empty text, a decimal like "12.5" or a number beyond
        // int range makes parseInt throw; the catch then leaves the field at 0 and the remaining
        // fields still load.
        try {
            coupon_gift_money = Integer.parseInt(JsonUtils.getString(jsonObject, "coupon_gift_money"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        coupon_gift_gift = JsonUtils.getString(jsonObject, "coupon_gift_gift");

        start_date = JsonUtils.getString(jsonObject, "start_date");

        coupon_share_type = JsonUtils.getString(jsonObject, "coupon_share_type");

        activity_code = JsonUtils.getString(jsonObject, "activity_code");
    }
}
