package com.rl01.lib.cache;

/** One table of the library's database: its name and its CREATE statement. */
public abstract class ITable {

	public abstract String getTableName();

	public abstract String getCreateSql();
}
