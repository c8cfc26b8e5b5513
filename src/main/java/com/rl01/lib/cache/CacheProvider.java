/*
 * Maps each content URI to a CacheDbHelper table by its last path segment. It runs query, insert
 * and delete on that table through one helper created in onCreate. tableOf rejects names not
 * registered in CacheDbHelper, and update always throws.
 */
package com.rl01.lib.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the tables of CacheDbHelper at content://<IResolver authority>/<table name>. Only
 * registered tables are reachable.
 */
public class CacheProvider extends ContentProvider {

	private CacheDbHelper helper;

	@Override
	public boolean onCreate() {
		helper = new CacheDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having clause; the selection and sort order pass straight to SQLite.
		return helper.getReadableDatabase().query(tableOf(uri), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	/** Returns null when the row was not inserted (for example a duplicate key). */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(tableOf(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure. Otherwise the new row id is appended, so
		// .../foo becomes .../foo/7.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update is not supported: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private String tableOf(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!CacheDbHelper.hasTable(table)) {
			throw new IllegalArgumentException("unknown table: " + uri);
		}
		return table;
	}
}
