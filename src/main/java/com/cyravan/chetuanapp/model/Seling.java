/*
 * Serializable model row with year, price, name and saved amount, all held as strings.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class Seling implements Serializable {
    public String p176;
    public String iyear;
    public String modelPrice;
    public String modelName;
    public String saveMoney;
}
