package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class DiscountPay implements Serializable {

    /**
     * id : 1
     * ssss_check_id : b47
     * orderid : 1212121221211121
     * service_cost : 3333
     * coupon_id : 1
     * discount : 2000
     * coupon_money : 1000
     * pay_value : 200
     * pay_time : 0
     * paystatus : 0
     * pay_type : 0
     * ssssid : 1
     * ssssname : 45设计发
     */

    public int id;
    public String ssss_check_id;
    public String orderid;
    public String phone;
    public int service_cost;
    public int coupon_id;
    public int discount;
    public int coupon_money;
    public int pay_value;
    public int pay_time;
    public int paystatus;
    public int pay_type;
    public int ssssid;
    public String ssssname;
}
