/*
 * Deprecated contract for turning event text into a byte array; subclasses choose where it goes.
 */
package com.growingio.android.sdk.collection;

@Deprecated
abstract class AbsPersistent {
    abstract byte[] persist(final String contents);
}
