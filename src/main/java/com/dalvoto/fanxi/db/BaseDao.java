package com.dalvoto.fanxi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * Base of the table DAOs: the table and the SQL calls they share.
 */
public abstract class BaseDao {

	protected SQLiteDatabase db;
	protected String tableName;

	public BaseDao(SQLiteDatabase db, String tableName, String idColumn) {
		this.db = db;
		this.tableName = tableName;
	}

	/** Builds the object of the cursor's current row. */
	protected abstract Object assemble(Cursor c);

	protected Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	/** Deletes the rows whose column holds the value. */
	protected void delete(String column, Integer value) {
		db.delete(tableName, column + "=?", new String[] { String.valueOf(value) });
	}

	protected void executeSQL(String sql) {
		db.execSQL(sql);
	}

	protected void executeSQL(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	/** A date as stored in a time column (milliseconds). */
	protected long toDbTime(Date date) {
		return date == null ? 0 : date.getTime();
	}

	protected Date toDate(long time) {
		return new Date(time);
	}
}
