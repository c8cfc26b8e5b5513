/*
 * Serializable city entry with name, id, availability flag and a selection mark.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class City implements Serializable {
    private static final long serialVersionUID = 2070779473438359234L;

    public static final int FLAG_HAS = 1;
    public static final int FLAG_NO = 2;

    public String cityName;
    public String cityId;
    /**
     * Set to FLAG_HAS (1) or FLAG_NO (2); left unset it is 0, matching neither.
     */
    public int flag;
    public boolean checked;// 用于记住当前选中的城市
}
