/*
 * Serializable user profile whose fields start as empty strings rather than null.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class User implements Serializable {
    public String name = "";
    public String photo = "";
    public String jifen = "";
}
