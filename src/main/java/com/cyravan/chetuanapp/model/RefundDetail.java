/*
 * Serializable refund record; orderState is an int, while money and date stay as strings.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class RefundDetail implements Serializable {
    public String orderId;
    public String refundId;
    public String refundMoney;
    public int orderState;
    public String date;
    public String desc;
    public String refundReason;
}
