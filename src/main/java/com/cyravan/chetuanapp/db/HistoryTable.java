/*
 * Supplies the history table's name and CREATE statement, both taken from HistoryResolver, through
 * the ITable contract.
 */
package com.cyravan.chetuanapp.db;

import com.rl01.lib.cache.ITable;

public class HistoryTable extends ITable {

	@Override
	public String getTableName() {
		return HistoryResolver.TB_NAME;
	}

	@Override
	public String getCreateSql() {
		return HistoryResolver.CREATE_SQL.toString();
	}

}
