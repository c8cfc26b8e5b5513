/*
 * Serializable pair of a relative image path and a link for an activity.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class ActivityInfo implements Serializable {
    /**
     * photo : /uploadfile/activity/20180119/14/9DD1EE652C01EBE065B6FB4778FAC5D1.jpg
     */

    public String photo;
    public String url;
}
