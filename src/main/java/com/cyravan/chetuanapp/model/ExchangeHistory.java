/*
 * Points-exchange record in which every field is a String, even ids and counts, so any numeric use
 * needs parsing.
 */
package com.cyravan.chetuanapp.model;

public class ExchangeHistory {

    /**
     * id : 1
     * product_name : 苹果手机
     * product_pic_93 : /uploadfile/20171108/20/A48E87257A055551F9BE339D8C74F8AA.png
     * product_type : 1
     * jifen_coupon : 空空如也
     * tb_jifen_product_id : 30
     * tb_jifen_coupon_id : 0
     * tb_jifen_delivery_id : 36
     * jifen_orderid : 通车-20180514970871
     * pay_jifen : 654654
     * status : 1
     * exchange_time : 12313416587543133541
     * ext1 : 66
     * ext2 : abc
     * c_time : 2018-05-11 20:14:40
     * m_time : 2018-05-14 17:49:14
     * isdelete : 0
     * exchange_time_format : 2018-05-14 17:49:14
     * end_time_format : 2018-05-24 17:49:14
     */

    public String id;
    public String phone;
    public String product_name;
    public String product_pic_93;
    public String product_type;
    public String jifen_coupon;
    public String tb_jifen_product_id;
    public String tb_jifen_coupon_id;
    public String tb_jifen_delivery_id;
    public String jifen_orderid;
    /**
     * Points cost, kept as text, unlike the int pay_jifen in GoodsInfo.
     */
    public String pay_jifen;
    public String status;
    /**
     * Kept as text: the 20-digit sample value exceeds Long.MAX_VALUE, which has 19 digits, so
     * Long.parseLong on it would throw NumberFormatException.
     */
    public String exchange_time;
    public String ext1;
    public String ext2;
    public String c_time;
    public String m_time;
    public String isdelete;
    /**
     * The delivery contact fields share their names with those in AddressItem.
     */
    public String delivery_name;
    public String delivery_phone;
    public String delivery_address;
    /**
     * Formatted times are "yyyy-MM-dd HH:mm:ss" text, as in the sample above, and are ready for
     * display.
     */
    public String exchange_time_format;
    public String end_time_format;
    public String remark;
}
