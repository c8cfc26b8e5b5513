/*
 * Serializable refund reason option: an id string paired with its description.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class RefundReason implements Serializable {
    public String id;
    public String desc;
}
