/*
 * Creates an Apache HttpClient SocketFactory from an Android Context.
 */
package com.growingio.android.sdk.acra.util;

import android.content.Context;

import org.apache.http.conn.scheme.SocketFactory;

public interface HttpsSocketFactoryFactory {
    SocketFactory create(Context context);
}
