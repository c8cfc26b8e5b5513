/*
 * Keeps search keyword history in the key_value table and reaches it through the ContentResolver,
 * using the URI from IResolver.getContentUri. save stamps each row with the current time; queryAll
 * returns the keywords newest first; deleteAll and deleteById remove rows. Every method catches
 * exceptions and logs them, returning an empty list or 0 instead of throwing. CREATE_SQL is the
 * schema that HistoryTable passes on.
 */
package com.cyravan.chetuanapp.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyravan.chetuanapp.model.History;
import com.rl01.lib.cache.IResolver;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

public class HistoryResolver extends IResolver {

	private ContentResolver resolver = null;
	public static final String TB_NAME = "key_value";
	/** 关键词 */
	private static final String KEYWORD = "keyword";
	private static final String ID = "_id";
	/** 时间 */
	private static final String TIME = "time";
	
	
	/**
	 * Columns: _id integer primary key, keyword text, and time as integer epoch milliseconds,
	 * which queryAll sorts on.
	 */
	public static final StringBuffer CREATE_SQL = new StringBuffer().//
			append("CREATE TABLE IF NOT EXISTS ").//
			append(TB_NAME).//
			append("( ").//
			append(ID).append(" integer primary key,").//
			append(KEYWORD).append(" text,").//
			append(TIME).append(" integer );");
	
	
	public HistoryResolver(Context cxt) {
		resolver = cxt.getContentResolver();
	}
	
	/**
	 * The timestamp is taken inside toContentValues at call time, so the newest-first order
	 * follows the order of saves.
	 */
	public void save(History item) {
		try {
			ContentValues cv = HistoryResolver.toContentValues(item);
			resolver.insert(getContentUri(TB_NAME), cv);
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	
	
	public List<History> queryAll() {
		List<History> list = new ArrayList<History>();
		try {
			// Only _id and keyword are fetched, which is why indices 0 and 1 are used below; time
			// is used only for sorting.
			String[] projection = { ID, KEYWORD };
			Cursor cursor = resolver.query(getContentUri(TB_NAME),
					projection, null, null, TIME+" desc");
			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					History h = new History();
					h.id = cursor.getInt(0);
					h.keyword = cursor.getString(1);
					list.add(h);
				}
			}
			cursor.close();
		} catch (Exception e) {
			logger.e(e);
		}
		return list;
	}
	
	
	/**
	 * Returns the number of rows deleted, or 0 if the call throws.
	 */
	public int deleteAll() {
		try {
			return resolver.delete(getContentUri(TB_NAME), null, null);
		} catch (Exception e) {
			logger.e(e);
			return 0;
		}
	}
	
	public void deleteById(int id){
		try {
			// The id is embedded as a quoted literal; for example, id 5 gives the clause _id ='5'.
			resolver.delete(getContentUri(TB_NAME), ID+" ='"+id+"'", null);
		} catch (Exception e) {
			logger.e(e);
		}
	}
	
	
	/**
	 * Copies h.id and h.keyword and adds the current time, so the stored time reflects when the
	 * values were built, not any time carried on History.
	 */
	public static ContentValues toContentValues(History h) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ID, h.id);
		initialValues.put(KEYWORD, h.keyword);
		initialValues.put(TIME, System.currentTimeMillis());
		return initialValues;
	}
}
