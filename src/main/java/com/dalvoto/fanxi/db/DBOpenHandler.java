/*
 * Creates and migrates the per-user SQLite database that the DAO classes read and write. The
 * constructor names the database file after the user ID, so each ID gets its own database at
 * schema version 11. On first open, onCreate builds the history, progress, category, unbound,
 * cache, push, score, unitprogress and courseprogress tables and seeds the category table with
 * fixed rows. On later opens with an older stored version, onUpgrade adds the tables that newer
 * versions introduced. Table names are shared with the DAOs through constants such as
 * ProgressDao.TABLE_NAME.
 */
package com.dalvoto.fanxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHandler extends SQLiteOpenHelper {

	/**
	 * Holds the user ID passed to the constructor, which is also the database file name; getName
	 * returns it.
	 */
	private String name = null;
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade on
	 * the next open, with the stored version as oldVersion, so a new table has to be added both in
	 * onCreate and in an onUpgrade branch.
	 */
	private static final int DB_VERSION = 11;
	private static final int DB_MIN_VERSION = 2;
	/**
	 * Must equal HistoryDao.TABLE_NAME, because onCreate builds the table under this name and
	 * HistoryDao queries it through its own constant.
	 */
	public static final String TABLE_NAME_HISTORYINFO	= "historyinfo";

	public DBOpenHandler(Context context,String strUserID) {
		// A null CursorFactory makes the framework use its default cursors; because the user ID
		// doubles as the file name, different IDs never share tables.
		super(context, strUserID, null, DB_VERSION);
		name = strUserID;
	}

	/**
	 * 给表添加字段
	 * @param sql
	 * @return
	 */
	private String addTmpField(String sql){
		return addTmpField(sql,10);
	}

	/**
	 * 给表添加字段
	 * @param sql
	 * @param afterIndex
	 * @return
	 */
	private String addTmpField(String sql,int afterIndex){
		for(int i=1;i<afterIndex;i++){
			String sql2="field"+i+" NUMERIC";
			if(i<afterIndex-1){
				sql2+=",";
			}
			sql+=sql2;
		}
		sql+=")";
		return sql;
	}

	public String getName() {
		return name;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {

		// Runs only when the database file does not exist yet, and IF NOT EXISTS makes each
		// statement a no-op if the table is already there. The time column is declared VARCHAR,
		// but SQLite's type affinity still lets HistoryDao read it back with getLong.
		String sql_historyinfo = "CREATE TABLE IF NOT EXISTS "
				+TABLE_NAME_HISTORYINFO+"("
				+"id INTEGER primary key autoincrement, "
			    +"dialogid INTEGER, "
			    +"time VARCHAR(50), "
			    +"userid INTEGER, "
		    	+ "msginfo VARCHAR(500), "
		    	+"level VARCHAR(500))";
		db.execSQL(sql_historyinfo);

		String sql_progressinfo = "CREATE TABLE IF NOT EXISTS "
				+ProgressDao.TABLE_NAME+"("
				+"id INTEGER primary key autoincrement, "
			    +"dialogid INTEGER, "
			    +"watch VARCHAR(20), "
			    +"learn VARCHAR(20), "
		    	+ "speak  VARCHAR(20))";
		db.execSQL(sql_progressinfo);

		// Category tree: parent_id holds the id of another row in this table, and 0 marks a
		// top-level entry. The seed INSERTs in insert_angli_edu_type_sql give no column list, so
		// they rely on the column order declared here.
		String sql_leveltype = "CREATE TABLE IF NOT EXISTS angli_edu_type ("
				+"id INTEGER primary key autoincrement,"
	  			+"client_id varchar(255) ,"
	  			+"created_by varchar(20) DEFAULT 'ADMIN',"
	  			+"created_date timestamp ,"
	  			+"lock_version bigint(14) DEFAULT '0',"
	  			+"updated_by varchar(255) ,"
	  			+"updated_date timestamp ,"
	  			+"description varchar(255) ,"
	  			+"parent_id bigint(20) ,"
	  			+"type_name varchar(255) ) ";
		db.execSQL(sql_leveltype);

		String sql_unbound = "CREATE TABLE IF NOT EXISTS unbound(" +
				"id INTEGER primary key autoincrement," +
				"lookUrl varchar(200)," +
				"unlookUrl varchar(200)," +
				"title varchar(200)," +
				"status INTEGER)";
		db.execSQL(sql_unbound);

		//新增语录等级表
		insert_angli_edu_type_sql(db);

		// Has no primary key column; rows are told apart only by the values written into id and
		// type.
		String sql_cache = "CREATE TABLE IF NOT EXISTS json_mycache(" +
				"id TEXT,type INTEGER,json TEXT,time TEXT)";
		db.execSQL(sql_cache);

		String sql_push = "CREATE TABLE IF NOT EXISTS push_data(" +
				"id INTEGER primary key autoincrement," +
				"category_id INTEGER," +
				"video_id INTEGER," +
				"bookshelf_id INTEGER,category_name text)";
		db.execSQL(sql_push);


		String sql_score = "CREATE TABLE IF NOT EXISTS score(" +
				"dialogid INTEGER," +
				"lineid text," +
				"score text," +
				"position INTEGER," +
				"keep text)";
		db.execSQL(sql_score);

		String unitprogress = "CREATE TABLE IF NOT EXISTS unitprogress(" +
				"id INTEGER primary key autoincrement, " +
				" userid INTEGER, " +
				"bookid INTEGER, " +
				"unitcomplete INTEGER, " +
				"lastresourceid INTEGER)";
		db.execSQL(unitprogress);

		// LONG is not a SQLite type name, so those columns get numeric affinity and keep integers
		// as given.
		String courseprogress = "CREATE TABLE IF NOT EXISTS courseprogress(" +
				"id INTEGER primary key autoincrement, " +
				" resourceid LONG, " +
				"totaltime LONG, " +
				"listentime LONG, " +
				"watchtime LONG, " +
				"practictotal INTEGER, " +
				"wrongnum INTEGER, " +
				"rightnum INTEGER, "+
				"speaknum INTEGER, "+
				"speakcomplete INTEGER, " +
				"letergrade varchar(5), " +
				"status INTEGER," +
				"practiseresult varchar(20))";
		db.execSQL(courseprogress);

	}

	/**
	 * Inserts the fixed category rows with explicit ids 1 to 23 inside one transaction. The
	 * Runnable is invoked directly with run(), so the inserts happen synchronously on the calling
	 * thread before onCreate goes on. Each INSERT must supply ten values in table order: id,
	 * client_id, created_by, created_date, lock_version, updated_by, updated_date, description,
	 * parent_id, type_name. For example, row 6 has parent_id 2, which puts it under row 2, and
	 * rows 16, 17, 19 and 20 sit under row 15.
	 */
	private void insert_angli_edu_type_sql(final SQLiteDatabase db){
		Runnable run = new Runnable() {
			@Override
			public void run() {
				db.beginTransaction();
				try{
					String sql4 = "INSERT INTO angli_edu_type VALUES(1, NULL, 'ADMIN', NULL, 0, NULL, NULL, '精品', 0, '精品')";
					db.execSQL(sql4);
					String sql5 = "INSERT INTO angli_edu_type VALUES(2, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿', 1, '幼儿')";
					db.execSQL(sql5);
					String sql6 = "INSERT INTO angli_edu_type VALUES(3, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前', 1, '学前')";
					db.execSQL(sql6);
					String sql7 = "INSERT INTO angli_edu_type VALUES(4, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学', 1, '小学')";
					db.execSQL(sql7);
					String sql8 = "INSERT INTO angli_edu_type VALUES(5, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中', 1, '初中')";
					db.execSQL(sql8);
					String sql9 = "INSERT INTO angli_edu_type VALUES(6, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/初级', 2, '初级')";
					db.execSQL(sql9);
					String sql10 = "INSERT INTO angli_edu_type VALUES(7, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/中级', 2, '中级')";
					db.execSQL(sql10);
					String sql11 = "INSERT INTO angli_edu_type VALUES(8, NULL, 'ADMIN', NULL, 0, NULL, NULL, '幼儿/高级', 2, '高级')";
					db.execSQL(sql11);
					String sql12 = "INSERT INTO angli_edu_type VALUES(9, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/初级', 3, '初级')";
					db.execSQL(sql12);
					String sql13 = "INSERT INTO angli_edu_type VALUES(10, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/中级', 3, '中级')";
					db.execSQL(sql13);
					String sql14 = "INSERT INTO angli_edu_type VALUES(11, NULL, 'ADMIN', NULL, 0, NULL, NULL, '学前/高级', 3, '高级')";
					db.execSQL(sql14);
					String sql15 = "INSERT INTO angli_edu_type VALUES(12, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/初级', 4, '初级')";
					db.execSQL(sql15);
					String sql16 = "INSERT INTO angli_edu_type VALUES(13, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/中级', 4, '中级')";
					db.execSQL(sql16);
					String sql17 = "INSERT INTO angli_edu_type VALUES(14, NULL, 'ADMIN', NULL, 0, NULL, NULL, '初中/高级', 4, '高级')";
					db.execSQL(sql17);
					String sql18 = "INSERT INTO angli_edu_type VALUES(15, NULL, 'ADMIN', NULL, 0, NULL, NULL, '频道', 0, '频道')";
					db.execSQL(sql18);
					String sql19 = "INSERT INTO angli_edu_type VALUES(16, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'NGL', 15, 'NGL')";
					db.execSQL(sql19);
					String sql20 = "INSERT INTO angli_edu_type VALUES(17, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'VOA', 15, 'VOA')";
					db.execSQL(sql20);
					String sql21 = "INSERT INTO angli_edu_type VALUES(18, NULL, 'ADMIN', NULL, 0, NULL, NULL, '热门', 0, '热门')";
					db.execSQL(sql21);
					String sql22 = "INSERT INTO angli_edu_type VALUES(19, NULL, 'ADMIN', NULL, 0, NULL, NULL, 'TED', 15, 'TED')";
					db.execSQL(sql22);
					String sql23 = "INSERT INTO angli_edu_type VALUES(20, NULL, 'ADMIN', NULL, 0, NULL, NULL, '我眼看英语', 15, '我眼看英语')";
					db.execSQL(sql23);
					String sql24 = "INSERT INTO angli_edu_type VALUES(21, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/初级', 4, '初级')";
					db.execSQL(sql24);
					String sql25 = "INSERT INTO angli_edu_type VALUES(22, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/中级', 4, '中级')";
					db.execSQL(sql25);
					String sql26 = "INSERT INTO angli_edu_type VALUES(23, NULL, 'ADMIN', NULL, 0, NULL, NULL, '小学/高级', 4, '高级')";
					db.execSQL(sql26);
					// Reached only if every insert succeeded; if any one throws, this is skipped
					// and endTransaction rolls back all the seed rows together.
					db.setTransactionSuccessful();
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					// Ends the transaction whether it commits or rolls back, so no transaction is
					// left open after an exception.
					db.endTransaction();
				}
			}
		};
		run.run();

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below DB_VERSION. Each branch tests
	 * the old version on its own rather than through else, so a database several versions behind
	 * runs every branch that applies. For example, oldVersion 1 gets both progressinfo and
	 * push_data, while oldVersion 7 gets only push_data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		int version = oldVersion;
		if (version == 1) {
			String sql_progressinfo = "CREATE TABLE IF NOT EXISTS "
					+ProgressDao.TABLE_NAME+"("
					+"id INTEGER primary key autoincrement, "
				    +"dialogid INTEGER, "
				    +"watch VARCHAR(20), "
				    +"learn VARCHAR(20), "
			    	+ "speak  VARCHAR(20))";
			db.execSQL(sql_progressinfo);
		}
		// IF NOT EXISTS turns this into a no-op for any database below version 11 that already has
		// push_data.
		if(version < 11){
			db.beginTransaction();
			String sql_push = "CREATE TABLE IF NOT EXISTS push_data(" +
					"id INTEGER primary key autoincrement," +
					"category_id INTEGER," +
					"video_id INTEGER," +
					"bookshelf_id INTEGER,category_name text)";
			try {
				db.execSQL(sql_push);
				db.setTransactionSuccessful();
			}catch (Exception e){

			}finally {
				db.endTransaction();
			}
		}

	}

}
