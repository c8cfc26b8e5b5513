/*
 * Serializable order summary whose orderState holds one of the STATUS_ constants.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class Order implements Serializable {
    private static final long serialVersionUID = 3381609151508970209L;
    // 0：未支付，1：支付成功，3：申请退款，4：退款成功，5：已完成，6：已关闭

    public static final int STATUS_UNPAY = 0;
    public static final int STATUS_PAY_SUCCESS = 1;
    public static final int STATUS_REFUND = 3;
    public static final int STATUS_REFUND_SUCCESS = 4;
    public static final int STATUS_COMPLETE = 5;
    public static final int STATUS_CLOSED = 6;

    public String orderId;
    public String photo;
    public String carName;
    public String orderTime;
    public String csPrice;
    public String earnestMoney;
    /**
     * No constant is defined for 2, and an unset value is 0, which reads as STATUS_UNPAY.
     */
    public int orderState;
}
