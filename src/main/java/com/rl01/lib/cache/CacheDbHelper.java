/*
 * Holds a static registry of ITables keyed by table name, and creates each one's table when the
 * database file is first created.
 */
package com.rl01.lib.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's database. Its tables are the ITables registered with addTable before the first
 * open (BaseApplication.onCreate registers them).
 */
public class CacheDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "rl01_cache.db";
	private static final int DB_VERSION = 1;

	/**
	 * Keeps insertion order, so the CREATE statements run in registration order. Adding a second
	 * table with the same name replaces the first.
	 */
	private static final Map<String, ITable> TABLES = new LinkedHashMap<String, ITable>();

	public static synchronized void addTable(ITable table) {
		TABLES.put(table.getTableName(), table);
	}

	static synchronized boolean hasTable(String tableName) {
		return TABLES.containsKey(tableName);
	}

	public CacheDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Locks the same class monitor as addTable and hasTable, so the registry cannot change
		// during the loop.
		synchronized (CacheDbHelper.class) {
			for (ITable table : TABLES.values()) {
				db.execSQL(table.getCreateSql());
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
