/*
 * Keeps watch, learn and speak progress per dialog in the progressinfo table, whose schema
 * DBOpenHandler creates from TABLE_NAME. insert clears the dialog's earlier row before writing,
 * and assemble maps a cursor row to a ProgressInfo. GetProgressList loads all rows into a map
 * keyed by dialog id.
 */
package com.dalvoto.fanxi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.fanxi.bean.ProgressInfo;

import java.util.HashMap;

public class ProgressDao extends BaseDao {

	public static final String TABLE_NAME = "progressinfo";

	public ProgressDao(SQLiteDatabase db) {
		super(db, "progressinfo", "id");
	}

	@Override
	protected Object assemble(Cursor c) {
		ProgressInfo info = new ProgressInfo();
		assemble(info, c);
		return info;
	}

	protected void assemble(ProgressInfo info, Cursor c) {
		info.dialogId  = c.getInt(c.getColumnIndex("dialogid"));
		info.strProgressWatch = c.getString(c.getColumnIndex("watch"));
		info.strProgressLearn = c.getString(c.getColumnIndex("learn"));
		info.strProgressSpeak = c.getString(c.getColumnIndex("speak"));
	}

	private void save(final String sql, ProgressInfo info) {
		// The order matches the placeholders in insert: dialogid, watch, learn, speak.
		Object[] params = { info.dialogId, info.strProgressWatch,
				info.strProgressLearn, info.strProgressSpeak };
		executeSQL(sql, params);
	}

	public void insert(ProgressInfo info) {
		// Clears the dialog's previous row through the base-class delete keyed on dialogid,
		// whatever the user, so an insert replaces the record rather than adding one.
		delete("dialogid", Integer.valueOf(info.dialogId));
		String sql = "insert into " + tableName + " (dialogid, watch, " +
				"learn, speak) values(?,?,?,?)";
		save("" + sql, info);
	}
	
	public HashMap<Integer, ProgressInfo> GetProgressList() {
		HashMap<Integer, ProgressInfo> list = new HashMap<Integer, ProgressInfo>();
		if (db != null) {
			StringBuilder sql = new StringBuilder("select * from " + tableName + " ");
			Cursor c = query(sql.toString(), new String[] {});
			while (c.moveToNext()) {
				ProgressInfo curInfo = (ProgressInfo) assemble(c);
				// If two rows share a dialogid, the later row from the cursor overwrites the
				// earlier one in the map; when db is null the map is returned empty.
				list.put(curInfo.dialogId, curInfo);
			}
			c.close();
		}
		return list;
	}
}
