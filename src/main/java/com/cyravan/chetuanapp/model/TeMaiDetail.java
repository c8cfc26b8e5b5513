/*
 * Serializable detail record for one order: car, contact phone, prices, payment, city, share text
 * and pictures; pics starts as an empty list, never null on construction.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeMaiDetail implements Serializable {
    private static final long serialVersionUID = 8590270020007309728L;

    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WEIXIN = 2;

    public String orderId;// 唯一标识
    public String photo;// 图片地址
    public String name;
    public String title;
    public String carName;
    public String phone;
    public String csPrice;
    public String tmPrice;// 特卖会单价
    /**
     * Set to TYPE_ALIPAY (1) or TYPE_WEIXIN (2); left unset it is 0, matching neither.
     */
    public int payType;
    public String earnestMoney;
    public String saveMoney;
    public String gift;
    public String payment;
    public String cityName;
    public int id;
    public List<String> pics = new ArrayList<String>();

    public String sharePicUrl;
    public String shareMsg;
}
