/*
 * Deprecated AbsPersistent that writes event text through FileOutUtil to a file named event_trace,
 * returning a one-byte array on success and an empty array on failure.
 */
package com.growingio.android.sdk.collection;

import android.content.Context;

import com.growingio.android.sdk.utils.FileOutUtil;

@Deprecated
class FilePersistent extends AbsPersistent {
    private final FileOutUtil mFileOutUtil;
    FilePersistent(final Context context){
        mFileOutUtil = new FileOutUtil(context, "event_trace");
    }
    @Override
    byte[] persist(final String contents) {
        return mFileOutUtil.writeToFile(contents) ? "a".getBytes() : new byte[0];
    }
}
