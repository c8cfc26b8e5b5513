/*
 * Serializable car deal summary with brand, series, share text and price fields, all kept as
 * strings.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class DealDetail implements Serializable {

    /**
     * The fixed version id lets serialized copies stay readable across compatible field edits, and
     * changing it rejects older copies.
     */
    private static final long serialVersionUID = -2541823722535977302L;

    public String brandId;
    public String serialId;
    public String brandPic;
    public String serialPic;
    public String serialName;
    public String shareMsg;
    public String sharePicUrl;
    public String serialPrice;
    public String dkPrice;
    public String earnestMoney;
    public String lessPrice;
    public String num;
}
