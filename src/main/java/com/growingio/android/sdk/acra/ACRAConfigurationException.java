/*
 * Checked exception that carries only a text message, with a fixed serialVersionUID.
 */
package com.growingio.android.sdk.acra;

public class ACRAConfigurationException extends Exception {
    private static final long serialVersionUID = -7355339673505996110L;

    public ACRAConfigurationException(String detailMessage) {
        super(detailMessage);
    }
}
