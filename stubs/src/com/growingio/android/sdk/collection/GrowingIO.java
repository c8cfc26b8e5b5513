// Stand-in for GrowingIO's entry class (GrowingIO.startTracing only): tracks and sends nothing.
package com.growingio.android.sdk.collection;

import android.content.Context;

public class GrowingIO {

    public static void startTracing(Context context, String projectId) {
    }
}
