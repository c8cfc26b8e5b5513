/*
 * Serializable pair of picture strings for one car, max and min.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class CarPic implements Serializable {
    private static final long serialVersionUID = -2457767944513306096L;
    public String maxPic;
    public String minPic;
}
