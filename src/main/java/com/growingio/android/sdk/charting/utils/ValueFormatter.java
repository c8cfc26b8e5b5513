/*
 * Declares one callback that turns a float value into display text.
 */
package com.growingio.android.sdk.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
