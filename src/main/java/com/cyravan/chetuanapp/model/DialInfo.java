/*
 * Serializable prize dial entry with integer counts, type and index, plus the prize text.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class DialInfo implements Serializable {

    /**
     * dialNum : 10
     * dialType : 10
     * idx : 1
     * gift : 华为P10一部
     * num : 1
     */

    public int dialNum;
    public int dialType;
    public int idx;
    public String gift;
    public int num;
}
