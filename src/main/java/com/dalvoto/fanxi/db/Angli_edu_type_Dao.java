/*
 * Maps the angli_edu_type table to Angli_edu_type objects. assemble reads the cursor's current row
 * by column name into a new object. insert writes one object as a row through BaseDao's
 * parameterized executeSQL.
 */
package com.dalvoto.fanxi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.fanxi.bean.Angli_edu_type;

/**
 * The education types of table angli_edu_type.
 */
public class Angli_edu_type_Dao extends BaseDao {

	public Angli_edu_type_Dao(SQLiteDatabase db) {
		super(db, "angli_edu_type", "id");
	}

	@Override
	protected Object assemble(Cursor c) {
		Angli_edu_type type = new Angli_edu_type();
		// getColumnIndex returns -1 for a missing column, which makes the getter throw, so the
		// cursor must carry all four columns.
		type.id = c.getLong(c.getColumnIndex("id"));
		type.description = c.getString(c.getColumnIndex("description"));
		type.parentId = c.getLong(c.getColumnIndex("parent_id"));
		type.typeName = c.getString(c.getColumnIndex("type_name"));
		return type;
	}

	public void insert(Angli_edu_type type) {
		// The values are bound as arguments in the same order as the column list, so the two must
		// change together.
		executeSQL("insert into " + tableName + " (id, description, parent_id, type_name) values(?,?,?,?)",
				new Object[] { type.id, type.description, type.parentId, type.typeName });
	}
}
