/*
 * Holds four distinct int codes, 0 through 3, which must stay unique to be told apart.
 */
package com.cyravan.chetuanapp.constant;

/**
 * 请求码
 */
public class RequestCode {

    public static final int USERNAME_CHANGED = 0;
    public static final int CHOOSE_LOCAL = 1;
    public static final int TAKE_PHOTO = 2;
    public static final int HEAD_LOCAL_SAVE = 3;
}
