/*
 * Serializable order record whose list holds dated status messages; orderState is its only int
 * field.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetail implements Serializable {
    public String orderId;  // 订单号
    public String csPrice; //服务费
    public String gift; // 礼品
    public String carName; // 车类型
    public int orderState; // 状态
    public String username;
    public String phone;
    public String cityname;
    public String photo;
    public String payment; //支付办法
    public String createTime; // 创建时间
    public String payTime; // 产生支付的时间
    public String payType; // 支付方式是现金还是金币
    public String earnestMoney; //订金

    /**
     * Starts as an empty list, so a newly constructed instance never has a null list.
     */
    public List<Msgs> list = new ArrayList<>();

    /**
     * One timeline entry holding a date string and its status text.
     */
    public static class Msgs {
        public String date;
        public String statusMsg;
    }
}
