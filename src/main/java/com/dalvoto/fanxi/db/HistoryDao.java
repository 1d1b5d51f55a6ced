/*
 * Stores and reads viewing-history records in the historyinfo table. Each record ties together a
 * dialog id, a play time, a user id, a level string and a serialized BookShelf. insert writes the
 * row after clearing the earlier one for the same dialog, and assemble turns a cursor row back
 * into a HistoryInfo. The list and delete-all methods treat userid 0 rows as a shared set merged
 * into a user's view. query_Level reads the category table that DBOpenHandler seeds.
 */
package com.dalvoto.fanxi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.HistoryInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends BaseDao {

	public static final String TABLE_NAME = "historyinfo";

	public HistoryDao(SQLiteDatabase db) {
		super(db, "historyinfo", "id");
	}

	@Override
	protected Object assemble(Cursor c) {
		HistoryInfo info = new HistoryInfo();
		assemble(info, c);
		return info;
	}

	/**
	 * msginfo holds curItem, serialized to a string by insert. An empty BookShelf is set first so
	 * that curItem is still non-null when decoding fails with IOException or
	 * ClassNotFoundException.
	 */
	protected void assemble(HistoryInfo info, Cursor c) {
		info.dialogId = c.getInt(c.getColumnIndex("dialogid"));
		info.timePlay = toDate(c.getLong(c.getColumnIndex("time")));
		info.msginfo  = c.getString(c.getColumnIndex("msginfo"));
		info.userId   = c.getInt(c.getColumnIndex("userid"));
		info.curItem  = new BookShelf();
		info.level    = c.getString(c.getColumnIndex("level"));
		try {
			info.curItem = (BookShelf) StringUtils
					.obfromString(info.msginfo);
		} catch (IOException | ClassNotFoundException e) {

		}
	}

	private void save(final String sql, HistoryInfo info) {
		// The order must match the placeholders in insert's column list: dialogid, time, userid,
		// msginfo, level. toDbTime converts time to the value that toDate reads back in assemble.
		Object[] params = { info.dialogId, toDbTime(info.timePlay),
				info.userId, info.msginfo, info.level };
		executeSQL(sql, params);
	}

	public void insert(HistoryInfo info) {
		// With userid 0, the dialog's rows are cleared through the base-class delete keyed on
		// dialogid. Otherwise only this user's row for the dialog is removed, so a new insert
		// replaces the earlier record instead of adding a second one.
		if(info.userId==0){
			delete("dialogid", Integer.valueOf(info.dialogId));
		}else {
			StringBuilder sql = new StringBuilder("delete from " + tableName
					+ " where userid =" + info.userId
					+ " and dialogid =" + info.dialogId);
			executeSQL(sql.toString());
		}
		try {
			// Serialization runs before save, so the serialized curItem is what gets stored; if it
			// fails, msginfo keeps whatever value it already had.
			info.msginfo = StringUtils.obtoString(info.curItem);
		} catch (IOException e) {

		}
		String sql = "insert into "
		+ tableName
		+ " (dialogid, time,userid, msginfo,level) values(?,?,?,?,?)";
		save("" + sql, info);
	}

	public List<Object> GetHistoryList(int user_id, int curPage) {
		List<Object> list = new ArrayList<Object>();
		if (db!=null){
			// Rows with userid 0 appear for every user. Pages are zero-based and 20 rows long:
			// curPage 2 gives limit 40,20, which is rows 41 to 60 ordered by newest time.
			StringBuilder sql = new StringBuilder("select * from "
					+ tableName
					+" where userid = 0 or userid = "+user_id 
					+" order by time desc limit "+curPage*20+",20");
			Cursor c = query(sql.toString(),new String[]{});
			while(c.moveToNext()){
				list.add(assemble(c));
			}
			c.close();
		}

		return list;
	}
	public List<Object> getNoLoginHistoryList() {
		List<Object> list = new ArrayList<Object>();
		if (db!=null){
			StringBuilder sql = new StringBuilder("select * from "
					+ tableName
					+" where userid = 0"
					+" order by time desc ");
			Cursor c = query(sql.toString(),new String[]{});
			while(c.moveToNext()){
				list.add(assemble(c));
			}
			c.close();
		}
		
		return list;
	}
	public int countNologin() {
		int result = 0;
			StringBuilder sql = new StringBuilder("select count(*) c from "
					+ tableName
					+" where userid = 0 ");
			Cursor c = query(sql.toString(),new String[]{});
			// count(*) always returns exactly one row, so moveToFirst always has a row to land on
			// here.
			c.moveToFirst();
			result = c.getInt(0);
			c.close();

		return result;
	}

	public void  delById(int dialogid)
	{
		delete("dialogid", Integer.valueOf(dialogid));
	}
	
	/**
	 * Also removes the shared userid 0 rows, matching what GetHistoryList shows this user.
	 */
	public void deleteAll(int userId) {
		if (db!=null){
			StringBuilder sql = new StringBuilder("delete from "
					+ tableName+" where userid = 0 or userid = "+userId);
			executeSQL(sql.toString());
		}
	}
	public void deleteNoLogin() {
		if (db!=null){
			StringBuilder sql = new StringBuilder("delete from "
					+ tableName
					+" where userid = 0 ");
			executeSQL(sql.toString());
		}
	}

	public boolean isWatched(int userId,int dialogid) {
		StringBuilder sql = new StringBuilder("select count(*) c from  "+ tableName
				+ " where userid =" + userId
				+ " and dialogid =" + dialogid);
		Cursor c = query(sql.toString(),new String[]{});
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		// True when this user has any row for the dialog; rows stored under userid 0 are not
		// counted.
		return count!=0;
	}

	/**
	 * Returns the description of the angli_edu_type row with this id, or an empty string if none
	 * matches; id is the primary key, so the loop sees at most one row.
	 */
	public String query_Level(long id){
		String sql ="select description  from angli_edu_type where id = ? ";
		String level="";
		Cursor c = query(sql, new String[]{String.valueOf(id)});
		while (c.moveToNext()){
			level = c.getString(c.getColumnIndex("description"));
		}
		c.close();

		return level;
	}
}
