package com.growingio.android.sdk.charting.utils;

import com.growingio.android.sdk.charting.data.Entry;

/**
 * Interface that allows custom formatting of all colors inside the chart.
 */
public interface ColorFormatter {

    /**
     * Called when drawing each value of the chart.
     *
     * @param entry        the entry we want to formatter
     * @return the color to be used for the given value
     */
    int getColor(Entry entry, int viewPortHandler);
}
