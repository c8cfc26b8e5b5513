/*
 * Serializable car record with id, name, photo, price and count, all strings.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class Car implements Serializable {
    private static final long serialVersionUID = -1358602252148684428L;

    public String carId;
    public String carName;
    public String photo;
    public String price;
    public String num;
}
