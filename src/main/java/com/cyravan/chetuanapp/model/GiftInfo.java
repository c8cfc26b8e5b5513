/*
 * Serializable gift claim record in which every field is a String; giftState holds "1" or "2" as
 * text.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class GiftInfo implements Serializable {

    public String giftState;     //状态--1未发布，2发布
    public String giftNumber;    //礼品名称
    public String giftDate;      //领取时间
    public String driverName;    //司机姓名
    public String driverNo;      //司机电话
    public String address;      //地址
}
