/*
 * Serializable record of one car variant: id, colour, remaining count and three price figures, all
 * held as strings.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class CarType implements Serializable {
    private static final long serialVersionUID = 7534265530271676474L;
    public String typeId;
    public String num;// 剩余数量
    public String color;
    public String tprice;// 团购价格
    public String cprice;// 厂商指导价
    public String saveMoney;// 降价钱数
}
