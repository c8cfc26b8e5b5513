package com.growingio.android.sdk.charting.utils;

import com.growingio.android.sdk.charting.data.LineData;
import com.growingio.android.sdk.charting.data.LineDataSet;

/**
 * Interface that allows custom positioning of the fill of line charts.
 */
public interface FillFormatter {

    /**
     * Called when drawing each filled line.
     * Should return the y-position of the end-point for the fill path.
     *
     * @param dataSet         the dataset currently prepared
     * @param dataProvider the provider
     */
    float getFillLinePosition(LineDataSet dataSet, LineData dataProvider, float chartMaxY, float chartMinY);
}
