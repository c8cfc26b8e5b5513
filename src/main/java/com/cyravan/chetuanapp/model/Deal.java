/*
 * Serializable deal list item. type takes TYPE_DEAL or TYPE_TEMAI, flag FLAG_OLD or FLAG_NEW, tag
 * TAG_SELL or TAG_DEAL; since the last two groups start at 0, an unset flag reads as FLAG_OLD and
 * an unset tag as TAG_SELL.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class Deal implements Serializable {
    private static final long serialVersionUID = 1916295522193585662L;
    public static final int TYPE_DEAL = 1;
    public static final int TYPE_TEMAI = 2;

    public static final int FLAG_OLD = 0;
    public static final int FLAG_NEW = 1;

    public static final int TAG_SELL = 0;
    public static final int TAG_DEAL = 1;

    public String id;
    public int type;
    public String title;
    public String photo;
    public int flag;

    public String temaihuiId;
    public String num;
    public String price;
    public String gift;
    public String savePrice;
    public int tag;

    public String carId;
    public String carName;
}
