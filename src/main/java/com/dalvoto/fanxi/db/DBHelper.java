/*
 * Provides one shared access point to a single SQLite database, opened through DBOpenHandler under
 * the name "hwstudyhistory". Init must run before the other methods: it stores the context, opens
 * the database, and builds the history, progress, type and score DAOs on that same handle.
 * History, progress and type calls are passed on to those DAOs. The unbound, json_mycache, score,
 * unitprogress and courseprogress tables are queried here directly with bound SQL. Readers catch
 * and print exceptions, close their cursor in finally, and return an empty list, null or a default
 * object instead of throwing.
 */
package com.dalvoto.fanxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvoto.fanxi.bean.Angli_edu_type;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.bean.Json_Cache;
import com.dalvoto.fanxi.bean.ProgressInfo;
import com.dalvoto.fanxi.bean.Score;
import com.dalvoto.fanxi.bean.Unbound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper {

	public Context mMainContext;
	/**
	 * Created lazily by getInstance on first call; later calls return the same object, so every
	 * caller shares its database handle and DAOs.
	 */
	private static DBHelper helper;
	/**
	 * One handle shared by this class's own SQL and by every DAO built in Init; most methods here
	 * use it with no null check, so they need Init to have run first.
	 */
	public SQLiteDatabase mUserdb = null;
	private HistoryDao mHistoryDao = null;
	private ProgressDao mProgressDao = null;
	private Angli_edu_type_Dao typeDao = null;
	private ScoreDao scoredao=null;

	public static DBHelper getInstance() {
		if (helper == null) {
			helper = new DBHelper();
		}
		return helper;
	}

	/**
	 * 初始化
	 * 
	 * @param paramContext
	 */
	public void Init(Context paramContext) {
		this.mMainContext = paramContext;
		// Must come before the DAO constructors, because each DAO is handed this.mUserdb;
		// reversing the order would give them null.
		GetUserDB();
		mHistoryDao = new HistoryDao(this.mUserdb);
		mProgressDao = new ProgressDao(this.mUserdb);
		typeDao = new Angli_edu_type_Dao(this.mUserdb);
       scoredao=new ScoreDao(this.mUserdb);
	}

	/**
	 * Opens a new handle only when none exists or the current one is closed, so calling it again
	 * on an open database is a no-op; it does not pass a reopened handle to the DAOs.
	 */
	public void GetUserDB() {
		if ((this.mUserdb == null) || (!this.mUserdb.isOpen()))
			this.mUserdb = new DBOpenHandler(this.mMainContext,
					"hwstudyhistory").getWritableDatabase();
	}

	public void CloseDB() {
		if ((this.mUserdb != null) && (this.mUserdb.isOpen()))
			this.mUserdb.close();
	}

	public void InsertHistory(HistoryInfo paramHistoryInfo) {
		// When Init has not run, the insert is skipped silently instead of throwing.
		if (mHistoryDao != null)
			this.mHistoryDao.insert(paramHistoryInfo);
	}

	public void InsertType(Angli_edu_type type) {
		this.typeDao.insert(type);
	}
   //查询所有未登录记录
	public List getNoLoginHistoryList() {
		return this.mHistoryDao.getNoLoginHistoryList();
	}
    //查询未登录总页数
	public int countNologin() {
		return this.mHistoryDao.countNologin();
	}
    //查询所有登录记录
	public List getHistoryList(int userId, int curPage) {
		// Before Init this returns an empty list rather than null, so callers can iterate the
		// result without checking.
		if (mHistoryDao == null)
			return new ArrayList();
		return this.mHistoryDao.GetHistoryList(userId, curPage);
	}
   //删除所有用户的某用户记录
	public void deleteAllHistory(int userId) {
		if (this.mHistoryDao != null)
			this.mHistoryDao.deleteAll(userId);
	}
   //根据id删除某条记录
	public void deleteHistoryById(int dialogId) {
		if (this.mHistoryDao != null)
			this.mHistoryDao.delById(dialogId);
	}
  //删除未登录所有记录
	public void deleteNologinHistory() {
		this.mHistoryDao.deleteNoLogin();
	}
    //插入进度数据功能
	public void InsertProgress(ProgressInfo paramProgressInfo) {
		this.mProgressDao.insert(paramProgressInfo);
	}

	public HashMap<Integer, ProgressInfo> getProgressList() {
		return mProgressDao.GetProgressList();
	}

	public boolean isWatched(int userId, int dialogid) {
		return this.mHistoryDao.isWatched(userId, dialogid);
	}

	public String query_Level(long id) {
		// Returns an empty string instead of null when Init has not run.
		if (mHistoryDao == null)
			return "";
		return this.mHistoryDao.query_Level(id);
	}
	
	/*
	 * 未解绑所有的辅助语句
	 */
	public void addUnbound(int id,String lookUrl,String unlookUrl,String title,
			int status) {

		// The five values are bound by position with no column list, so their order must match the
		// column order of the unbound table; every value, including the ints, is bound as a
		// string.
		String add_sql = "INSERT INTO unbound VALUES(?,?,?,?,?)";
		mUserdb.execSQL(add_sql, new String[] { String.valueOf(id), lookUrl,
				unlookUrl,title,String.valueOf(status)});
	}
	
	/*
	 * 未解绑所有的辅助语句
	 */
	public void updataUnbound(int status){
		ContentValues cv = new ContentValues();
		cv.put("status",status);
		mUserdb.update("unbound", cv, "status=?", new String[]{String.valueOf(status)});
	}
	
	/*
	 * 未解绑所有的辅助语句
	 */
	public List<Unbound> getUnboundInfo(){
		List<Unbound> list =  new ArrayList<Unbound>();
		Cursor c = null;
		 try
		    {
		      // If reading fails partway, the rows already added are still returned; when the
		      // table is empty the list stays empty.
		      c = query_bound();
		      while (c.moveToNext())
		      {
				Unbound u = new Unbound(c.getInt(c.getColumnIndex("id")), 
						c.getString(c.getColumnIndex("lookUrl")), c.getString(c.getColumnIndex("unlookUrl")),
						c.getString(c.getColumnIndex("title")), c.getInt(c.getColumnIndex("status")));
				list.add(u);
		      }
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    } finally {
		    	try{
			    	if(c != null){
			    		c.close();
			    	}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		    }
		
		return list;
	}

	/*
	 * 未解绑所有的辅助语句
	 */
	
    public Cursor query_bound(){
    	
    	// The caller owns the returned cursor and must close it, as getUnboundInfo does in its
    	// finally block.
    	Cursor c  = mUserdb.rawQuery("select * from unbound", null);
    	return c;
    
    }
    /*
	 * 未解绑所有的辅助语句
	 */
	public void delete_info(long id){

		String delect_userinfo = "delete from unbound where id=?";
		mUserdb.execSQL(delect_userinfo, new String[] { String.valueOf(id) });
	}
	
	public void delete_all_info() {

		String delect_userinfo = "delete from unbound";
		// No placeholders are used, so an empty bind array is passed and every row of unbound is
		// removed.
		mUserdb.execSQL(delect_userinfo, new String[] {  });
	}
	
	public Unbound query_bookinfo(long id){
		Unbound unbound = null;
		Cursor c=null;
		
		try
		    {		
		      c  = mUserdb.rawQuery("select * from unbound where id=?",new String[]{""+id});
		    // If several rows share the id, the last one read wins; when none match, null is
		    // returned.
		    while(c.moveToNext()){
		    	 unbound =  new Unbound(c.getInt(c.getColumnIndex("id")), 
						c.getString(c.getColumnIndex("lookUrl")), c.getString(c.getColumnIndex("unlookUrl")),
						c.getString(c.getColumnIndex("title")), c.getInt(c.getColumnIndex("status")));
		    }
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }finally {
		    	try{
			    	if(c != null){
			    		c.close();
			    	}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		    }
		return unbound;
	}
	
	
	/**
	 * 下面是单词学习缓存 
	 */

	//1.清除json数据
	public void delete_cache(String id){
		String delect_cache = "delete from json_mycache where id=?";
		mUserdb.execSQL(delect_cache, new String[] { String.valueOf(id) });
	}
	

	//2.缓存json数据
	public Json_Cache query_json_cache(String id) {
		Json_Cache json_cache = null;
		Cursor c=null;

		try {
			c = mUserdb.rawQuery("select * from json_mycache where id=?",
					new String[] { id });
			while (c.moveToNext()) {
				json_cache = new Json_Cache(c.getString(c.getColumnIndex("id")), 
					c.getInt(c.getColumnIndex("type")), c.getString(c.getColumnIndex("json")),
					c.getString(c.getColumnIndex("time")));
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json_cache;
	}
	
	/**
	 * Runs a plain INSERT and removes no earlier row first. Whether a second row with the same id
	 * is accepted depends on the json_mycache schema; replacing an entry needs delete_cache to run
	 * first.
	 */
	public void update_json_cache(String id,int type,String json,String time ){

		String insert_json = "insert into json_mycache (id, type,json, time) values(?,?,?,?)";
		mUserdb.execSQL(insert_json, new String[] { String.valueOf(id), String.valueOf(type),json,time });
	}
	
	/**
	 * Matches on both id and type, so one id can hold a separate cached entry for each type.
	 */
	public Json_Cache query__bookinfo_json_cache(String id,int type){

		Json_Cache json_cache = null;
		Cursor c=null;

		try {
			c = mUserdb.rawQuery("select * from json_mycache where id=? and type=?",
					new String[] { String.valueOf(id),String.valueOf(type) });
			while (c.moveToNext()) {
				json_cache = new Json_Cache(c.getString(c.getColumnIndex("id")), 
					c.getInt(c.getColumnIndex("type")), c.getString(c.getColumnIndex("json")),
					c.getString(c.getColumnIndex("time")));
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json_cache;
		
	}
	
	
	/**
	 * Overload of delete_cache that removes only the entry with the given type for this id,
	 * leaving other types cached.
	 */
	public void delete_cache(String id,int type){
		String delect_cache = "delete from json_mycache where id=? and type=?";
		mUserdb.execSQL(delect_cache, new String[] { id, String.valueOf(type) });
	}
	
	/**
	 * 查询对话的所有score分数  dialogid lineid score position keep
	 */
	public List<Score> getDialogAllSocre(long dialogId ){
		List<Score> list  =   new ArrayList<Score>();
		Cursor c = null;
		 try
		    {
		      c = query_AllSocre(dialogId);
		      while (c.moveToNext())
		      {
				// The constructor takes position before score, which differs from the column order
				// used by the insert in addDialogSocre.
				Score s = new Score(c.getLong(c.getColumnIndex("dialogid")), c.getLong(c.getColumnIndex("lineid")),
						c.getInt(c.getColumnIndex("position")), c.getDouble(c.getColumnIndex("score")), 
						c.getString(c.getColumnIndex("keep")));
				list.add(s);
		      }
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }   finally {
		    	try{
			    	if(c != null){
			    		c.close();
			    	}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		    }
		 return list;
	}
	
public Cursor query_AllSocre(long dialogid){
	
	Cursor c  = mUserdb.rawQuery("select * from score where dialogid=?", new String[]{String.valueOf(dialogid)});
	return c;

}
/**
 * 保存对话分数信息
 * 会去查询是否存在此数据，存在更新；不存在新建存入
 * 
 * dialogid lineid score position keep
 */
public void addDialogSocre(long dialogId,long lineid,double score,int position,String keep){
	// The existence check uses lineid alone, not dialogid. For example, if lineid 7 is already
	// stored under any dialog, only its score is overwritten, and its dialogid, position and keep
	// are left unchanged.
	Cursor c =mUserdb.rawQuery("select * from score where lineid=?", new String[]{""+lineid});
	int count = c.getCount();
	// The count is read and the cursor closed before any write, so no cursor stays open during the
	// update or insert.
	c.close();
	if(count!=0){//存在  更新
		ContentValues cv = new ContentValues();
		cv.put("score",score);
		try {
			mUserdb.update("score", cv, "lineid=?", new String[]{String.valueOf(lineid)});
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}else{
		// Bound by position in the order dialogid, lineid, score, position, keep; this must match
		// the column order of the score table.
		String add_sql = "INSERT INTO score VALUES(?,?,?,?,?)";
		mUserdb.execSQL(add_sql, new String[] { 
				String.valueOf(dialogId),
				String.valueOf(lineid),
				String.valueOf(score),
				String.valueOf(position),keep
				});
		Log.e("TAG", "保存成功:"+lineid+"   ===xiabao"+position);
	}
	
}
/**
 * 删除 对话分数信息
 * @param dialogId
 */
public void deleteDialogScore(long dialogId){
	String delete_sql = "delete from score where dialogid=?";
	mUserdb.execSQL(delete_sql, new String[] { String.valueOf(dialogId) });
}
/**
 * 增加或更新单元进度信息。
 * 
 * @param userid
 *            用户Id
 * @param bookid
 *            课本Id
 * @param unitComplete
 *            完成的单元Id
 */
public void saveUnitProgress(long userid, long bookid, int unitComplete, int lastResourceId) {

	// Saving is done as delete then insert, so each user and book pair keeps at most one row. The
	// two statements run separately, so if the insert fails, the old row is already gone.
	String delect_cache = "delete from unitprogress where userid=? and bookid=?";
	mUserdb.execSQL(delect_cache, new String[] { "" + userid, "" + bookid });
	String add_sql = "INSERT INTO unitprogress(userid,bookid,unitcomplete, lastresourceid) VALUES(?,?,?,?)";
	mUserdb.execSQL(add_sql, new String[] { String.valueOf(userid), String.valueOf(bookid), String.valueOf(unitComplete),
			String.valueOf(lastResourceId) });
}

/**
 * 得到指定用户，指定课本的单元进度
 * 
 * @param userid
 * @param bookid
 * @return 返回找到的课程信息，否则返回空的课程信息
 */
public CourseInfo getUnitProgress(long userid, long bookid) {

	// Created before the query, so a missing row or a failed query returns a CourseInfo whose
	// fields keep their defaults, never null.
	CourseInfo info = new CourseInfo();
	Cursor c = null;
	try {
		c = mUserdb.rawQuery("select * from unitprogress where userid=? and bookid=?",
				new String[] { String.valueOf(userid), String.valueOf(bookid) });
		// If more than one row matched, the values of the last row read are kept.
		while (c.moveToNext()) {
			info.id = c.getInt(c.getColumnIndex("bookid"));
			info.compeletedUnit = c.getInt(c.getColumnIndex("unitcomplete"));
			info.lastedResourceId = c.getInt(c.getColumnIndex("lastresourceid"));
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return info;
}

/**
 * 保存某个资源的进度信息
 * 
 * @param resourceId
 *            资源Id
 */
public void saveResourceVideoProgress(long resourceId,long totalTime,long listenTime,
	long watchTime,int practicTotal,int wrongNum,int rightNum,int speakNum,
	int speakComplete,String leterGrade,int status,String practiseResult) {

	// Deletes then inserts, as saveUnitProgress does, so each resourceid has at most one progress
	// row; the twelve values are bound as strings in the listed column order.
	String delect_sql = "delete from courseprogress where resourceid=?";
	mUserdb.execSQL(delect_sql, new String[] { String.valueOf(resourceId) });

	String insert_sql = "insert into courseprogress(resourceid,totaltime,"
	+ "listentime, watchtime,practictotal,wrongnum,rightnum,speaknum,speakcomplete,letergrade,status,practiseresult)"
			+ " values(?,?,?,?,?,?,?,?,?,?,?,?)";
	mUserdb.execSQL(insert_sql, new String[] {String.valueOf(resourceId),String.valueOf(
			totalTime),String.valueOf(listenTime),String.valueOf(watchTime),String.valueOf(practicTotal),
			String.valueOf(wrongNum),String.valueOf(rightNum),String.valueOf(speakNum),String.
			valueOf(speakComplete),leterGrade,String.valueOf(status),practiseResult});
}

/**
 * 得到某个资源的进度信息
 * 
 * @param resourceId
 *            资源id
 * @return 返回找到的资源进度信息，查询失败时返回null
 */
public CourseResultInfo getResourceVideoProgress(long resourceId) {

	String sql = "select * from courseprogress where resourceid=?";
	Cursor c = null;
	CourseResultInfo info = null;
	try {
		c = mUserdb.rawQuery(sql, new String[] { String.valueOf(resourceId) });
		// Built only after rawQuery returns, so null comes back only when the query itself throws.
		// With no matching row, an empty CourseResultInfo is returned instead.
		info = new CourseResultInfo();
		// Uses if rather than while, so only the first matching row is read; the
		// delete-then-insert in saveResourceVideoProgress keeps that to one row.
		if (c.moveToNext()) {
			info.setTotleTime(c.getLong(c.getColumnIndex("totaltime")));
			info.setListenTime(c.getLong(c.getColumnIndex("listentime")));
			info.setWatchTime(c.getLong(c.getColumnIndex("watchtime")));
			info.setPracticeNum(c.getInt(c.getColumnIndex("practictotal")));
			info.setPracticeWrong(c.getInt(c.getColumnIndex("wrongnum")));
			info.setPracticeRight(c.getInt(c.getColumnIndex("rightnum")));
			info.setSpeakNum(c.getInt(c.getColumnIndex("speaknum")));
			info.setSpeakComplete(c.getInt(c.getColumnIndex("speakcomplete")));
			info.setLeterGrade(c.getString(c.getColumnIndex("letergrade")));
			info.setStatus(c.getInt(c.getColumnIndex("status")));
			info.setPractiseResult(c.getString(c.getColumnIndex("practiseresult")));
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return info;

}

/**
 * 删除某个资源的进度信息
 * 
 * @param resourceId
 *            资源Id
 */
public void deleteResourceVideoProgress(long resourceId) {

	// Removes every progress row for the resource; a later getResourceVideoProgress then returns
	// an empty CourseResultInfo.
	String delete_sql = "delete from courseprogress where resourceid=?";
	mUserdb.execSQL(delete_sql, new String[] { String.valueOf(resourceId) });
}


}
