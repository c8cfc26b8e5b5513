/*
 * Checked exception that carries a message together with its causing Throwable.
 */
package com.growingio.android.sdk.acra.util;

public final class ReflectionException extends Exception {
    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
