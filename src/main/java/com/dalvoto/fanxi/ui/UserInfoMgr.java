/*
 * Keeps one app-wide store of the user's state. That state covers settings in the "userinfo"
 * preferences, the bookshelf, course and task lists fetched over HTTP, and type-group and
 * recommendation JSON cached in the database. Init must run first: it builds the date format and
 * the handler that later fetches use, then starts the mall-status, bookshelf, recommendation and
 * re-login requests. Network work runs on the thread pool, in async tasks or in OkHttp callbacks.
 * Results reach screens through the handler, through handlers the screens register, or as EventBus
 * posts. A stored user id of zero means signed out.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.Bus_BookShelf;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.EventBus_Push;
import com.dalvoto.fanxi.bean.EventBus_TaskInfo;
import com.dalvoto.fanxi.bean.Json_Cache;
import com.dalvoto.fanxi.bean.Login_Bus;
import com.dalvoto.fanxi.bean.MobileUserBo;
import com.dalvoto.fanxi.bean.Push_Data;
import com.dalvoto.fanxi.bean.Shopping_Bus;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.bean.TypeGroup;
import com.dalvoto.fanxi.bean.UserInfo;
import com.dalvoto.fanxi.contentObserverBase.PushContentProvider;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Created lazily by getInstance and bound to the application context, so it can outlive any single
 * screen.
 */
public class UserInfoMgr {
	/**
	 * Receives the bookshelf results sent by show_Data (what 1 and 2); the login task also sends
	 * 11, 12, 13 or 0 here, which match no case in the switch.
	 */
	private WeakRefHandler handler;
	
	/**
	 * Stamps cached JSON with the time it was written; stays null until Init runs, and
	 * getLocalRecommend depends on it.
	 */
	private SimpleDateFormat sdf;
	private static UserInfoMgr gUserInfoMgr = null;
	private static Context mParentContext;
	
	
	public boolean mbLoginsucceed = false;
	public boolean mbShowSplash = false ;
	public boolean mLoginECSucceed = false ;
	/**
	 * Set true once show_Data gets a 200 body; nothing in this class resets it.
	 */
	public boolean mbGetBookShelf = false ;
	
	public UserInfo mUserInfo = new UserInfo() ;
	public boolean mbShowLogin  = false ;
	
	/**
	 * Stays 1 until saveFirstRunTime finds an earlier stored first-run date and computes the gap.
	 */
	private int studyDays = 1;//计算用户使用本应用的天数
	
	/**
	 * Copy of the stored id, refreshed by getUserInfo just before each bookshelf request.
	 */
	private long userId = 0;
	/**
	 * Guards getBookShelfFromServer so only one bookshelf fetch is queued at a time; show_Data
	 * clears it on every exit path.
	 */
	private boolean mbIsloading = false;
	
	Json_Cache json_recommend = null;
	/**
	 * Parsed type groups; paseTypeGroupData clears and refills it, and getSubType filters it.
	 */
	private ArrayList<TypeGroup> mTypeList = new ArrayList<TypeGroup>();
	
	/**
	 * Bookshelf entries; handed out as the live list by getAllBookShelf and refilled whenever
	 * message 1 arrives.
	 */
	private ArrayList<BookShelf> handler_list = new ArrayList<BookShelf>();

	/**
	 * The first call creates the instance and captures the application context; every later call
	 * returns that same object.
	 */
	public static UserInfoMgr getInstance()
	{
		if(gUserInfoMgr == null)
		{
			gUserInfoMgr = new UserInfoMgr();
			mParentContext = ECApplication.getAppContext();
		}
		return gUserInfoMgr;
	}
	
	/**
	 * Sets the date format and handler before starting any fetch, because show_Data and
	 * getLocalRecommend use them from background threads. The four requests run in parallel, so
	 * they can finish in any order.
	 */
	public void Init(Context ctx)
	{
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		handler = new WeakRefHandler(ctx) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Carries the body of a 200 bookshelf response as a JSON array of BookShelf.
				case 1:
					String json = (String) msg.obj;//从服务器获得的书架数据
					Gson g = new Gson();
					handler_list.clear();//每次获得手机端网络数据后，先将先有数据清空
					ArrayList<BookShelf> curList = g.fromJson(json,  
					        new TypeToken<List<BookShelf>>(){}.getType());
					
					handler_list.addAll(curList);
					
					// Push records are read only after a fresh shelf has arrived, so they are
					// matched against current data.
					select_push();// 读取推送数据
					
					// Bus_BookShelf 0 tells listeners the shelf was loaded; 1 below means the
					// server answered 204 with no shelf.
					EventBus.getDefault().post(new Bus_BookShelf(0L));
					break;
					
				case 2:
					EventBus.getDefault().post(new Bus_BookShelf(1L));
					break;
				}
			}
		};
		
		getMallStatusFromServer();//请求商城站点状态，显示商城图标或者Tips消息
		getBookShelfFromServer(); //获取云端书架数据
		getRecommend();
		getToken();// 用保存的账号重新登录，获取Token
	}
	
	/**
	 * Runs on a plain thread. The bundled asset is read only when the database has no
	 * "RECOMMEND_JSON" row. An existing row is kept whatever its age.
	 */
	private void getRecommend(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				//先从数据库缓存读取推荐数据
				json_recommend = DBHelper.getInstance().query_json_cache("RECOMMEND_JSON");
				
				if(json_recommend == null){//数据为空，从本地读取recommend.json文件，并存储到本地
					
					getLocalRecommend();
				}
				
			}
		}).start();
		
	}
	
	/**
	 * Reads the bundled recommendation file, decodes it as UTF-8 and stores it under
	 * "RECOMMEND_JSON" with the current time. On IOException it only logs, so nothing is stored;
	 * the stream is closed in every case.
	 */
	private void getLocalRecommend(){
		InputStream is = null;
		try {
			is = mParentContext.getAssets().open("recommend.json");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			// read returns -1 at end of stream, and only bytesRead bytes of each chunk are
			// written. For example, a 2500-byte file is copied as 1024, 1024 and 452 bytes.
			int bytesRead = is.read(buffer);
			while(bytesRead != -1){
				baos.write(buffer, 0, bytesRead);
				bytesRead = is.read(buffer);
			}
			String json = baos.toString("UTF-8");
			DBHelper.getInstance().update_json_cache("RECOMMEND_JSON", 0, json, sdf.format(new Date()));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
	}
	
	/** Replaces the list's items on the main thread, where the screens read the list. */
	private static <T> void replaceOnMainThread(final List<T> list, final List<? extends T> items){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				list.clear();//清空数据
				list.addAll(items);
			}
		});
	}
	
	/**
	 * Accepts null because the open call may throw before the stream variable is assigned.
	 */
	private static void closeQuietly(InputStream is){
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same chunked read as getLocalRecommend, but the text goes straight into mTypeList and is not
	 * cached in the database.
	 */
	private void getLocalType(){
		InputStream is = null;
		try {
			is = mParentContext.getAssets().open("typegroup.json");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
			int bytesRead = is.read(buffer);
			while(bytesRead != -1){
				baos.write(buffer, 0, bytesRead);
				bytesRead = is.read(buffer);
			}
			String json = baos.toString("UTF-8");
			paseTypeGroupData(json);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
	}
	
	/**
	 * 
	 * 获取全部课程的类型，然后筛选出来显示教育阶段
	 */
	private void getTypeGroup(){
		
		// Three paths. With no cache, the asset data is shown at once and the task then fetches
		// from the server. If StringUtils.time_equals reports the stored and current times match,
		// the cache is parsed. Otherwise the cache is deleted and the task fetches again.
		Json_Cache json_typegroup = DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON");
		
		if(json_typegroup == null){//本地没有缓存
			
			getLocalType();//先获取assets下面的文件
			
			// The task repeats the cache lookup in the background; finding none, it loads the
			// asset a second time and then downloads.
			MyGetTypeTask task = new MyGetTypeTask();
			task.execute("");
			
		}else{//已有缓存
			
			String start_time = json_typegroup.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String current_time = sdf.format(new Date());
			boolean is_update = StringUtils.time_equals(start_time,current_time);
			
			if(is_update){//日期相同
				
				paseTypeGroupData(json_typegroup.getJson());
			}else if(!is_update){//日期不相同,重新从服务器请求最新数据
				//清空数据库，更新数据，并解析数据
				DBHelper.getInstance().delete_cache("TYPEGROUP_JSON");
				
				// Because the row was just deleted, the task's own lookup takes its no-cache
				// branch: reload the asset, then download.
				MyGetTypeTask curTask = new MyGetTypeTask();
				curTask.execute("");
			}
		}
	}
	
	public void setSplashShow(boolean bshow){
		mbShowSplash = bshow;
		
	}
	public boolean  getSplashShow(){
		return mbShowSplash;
	}
	
	public void setLogin(boolean blogin){
		mbLoginsucceed =  blogin; 
	}
	
	/**
	 * Depends only on the stored user id; setLogin and mbLoginsucceed have no effect on it.
	 */
	public boolean isLogin(){
		
		return getUserId() != 0;
	}
	
	/**
	 * Reads preferences on every call; returns 0 when no id was saved or after saveLogOut.
	 */
	public long getUserId(){
		
		 SharedPreferences sf = mParentContext.getSharedPreferences("userinfo",mParentContext.MODE_PRIVATE);
		 return sf.getLong("userId", 0);
	}
	
	/**
	 * Stores account, password and id together; commit writes synchronously before returning.
	 */
	public static void saveRegister(Context c, String nick, String password,Long userid){
		SharedPreferences sf = c.getSharedPreferences("userinfo",c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("account", nick);//记住登陆的账号
		editor.putString("passwd", password);//记住登陆的密码
		editor.putLong("userId", userid);//记住userId;
		editor.commit();
	}
	
	/**
	 * Writes everything a login returns, so getToken can log in again with the same account and
	 * password later.
	 */
	public static void saveLogin(Context c,Long userid,String mAccount, String mPasswd,String fid,String token){
		SharedPreferences sf = c.getSharedPreferences("userinfo",c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("userId", userid);//记住userId
		editor.putString("account", mAccount);//记住登陆的账号
		editor.putString("passwd", mPasswd);//记住登陆的密码
		editor.putString("fid", fid);//记住fid
		editor.putString("token", token);//记住token
		editor.commit();
	}
	
	/**
	 * Scores are kept as one JSON map keyed by user id. For example, user 42 saving "88" turns the
	 * default {"0":"0"} into {"0":"0","42":"88"}.
	 */
	public static void saveScore(Context c,String avg_Score){
		SharedPreferences sf = c.getSharedPreferences("userinfo",c.MODE_PRIVATE);
		Long userid = sf.getLong("userId", 0);// 获得userId
		String json = sf.getString("avg_Score", "{\"0\":\"0\"}");
		HashMap<String,String> map = new Gson().fromJson(json, HashMap.class);
		map.put(String.valueOf(userid), avg_Score);
		
		String result = new Gson().toJson(map);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("avg_Score", result);
		editor.commit();
	}
	
	/** 格式  
     * {"userid":"分数"}
     * */
	public static String getScore(Context c){
		SharedPreferences sf = c.getSharedPreferences("userinfo",c.MODE_PRIVATE);
		Long userid = sf.getLong("userId", 0);// 获得userId
		String json = sf.getString("avg_Score","{\"0\":\"0\"}");
		HashMap<String,String> map = new Gson().fromJson(json, HashMap.class);
		return map.get(String.valueOf(userid));
	}
	
	/**
	 * Clears only the password and id; account, fid and token stay. With id 0, isLogin returns
	 * false and getToken skips re-login.
	 */
	public static void saveLogOut(Context c){
		SharedPreferences sf = c.getSharedPreferences("userinfo",c.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("passwd", "");//退出时清空密码
		editor.putLong("userId", 0);
		editor.commit();
	}
	
	/**
	 * Uses the separate "angli" preferences file with mode 0, not "userinfo"; getFirstRun reads
	 * "1" until a value is saved.
	 */
	public void setFirstRun(String firstRun){
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("angli",0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("firstrun", firstRun);
		editor.commit();
	}
	
	public String getFirstRun(){
		SharedPreferences sharedPreferences = mParentContext.getSharedPreferences("angli",0);
		String firstRun = sharedPreferences.getString("firstrun", "1");
		return firstRun;
	}
	
	/**
	 * Returns the live list, not a copy; its contents change whenever a new shelf message is
	 * handled.
	 */
	public ArrayList<BookShelf>  getAllBookShelf(){
		return handler_list;
	}
	
	/**
	 * Linear search that returns the first entry with a matching id, or null when none matches.
	 */
	public BookShelf getBookShelfById(long nId){
		
		BookShelf curInfo;
		for(int i = 0; i < handler_list.size(); i++){
			curInfo = handler_list.get(i);
			if(curInfo.getId() == nId){
				return curInfo;
			}
		}
		
		return null;
	}
	
	private void getUserInfo(){
		SharedPreferences preferences = mParentContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = preferences.getLong("userId", 0);
	}
	
	/**
	 * Sets status 1 on the first matching book and does nothing if the id is absent. The change
	 * lasts only until the next server shelf replaces the list.
	 */
	public void refreshBookStatus(long bookid){
		
		for(int i = 0 ; i < handler_list.size(); i++){
			
			if(bookid == handler_list.get(i).getId()){
				handler_list.get(i).setStatus(1);
				break;
			}
		}
	}
	
	public void getMallStatusFromServer(){
		
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				
				getMallStatus();
				
			}
		};
		
		ThreadPoolManager.getInstance().addTask(run);
		
	}
	
	/**
	 * Uses the blocking execute, so it must run off the main thread, as getMallStatusFromServer
	 * arranges. On 200 it stores "state" and "url" and posts Shopping_Bus(18, 0). A non-boolean
	 * "state", a missing key or bad JSON throws, and the outer catch only logs it, so nothing is
	 * stored.
	 */
	public void getMallStatus(){
		
		String url = "http://mall.eduapp.example/app/redirect.json?target=home";
		
		Request request = new Request.Builder().url(url).build();
		
		try {
			
			Response response = OkHttpUtil.execute(request);
			
			if(response.code() == 200){
				
				try {
					
					String json = response.body().string();
					JSONObject dataJson = new JSONObject(json);
					boolean status = (Boolean) dataJson.get("state");
					String strMallUrl = (String)dataJson.get("url");
					SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
					SharedPreferences.Editor editor = sf.edit();
					editor.putBoolean("mallstatus", status);
					editor.putString("mallurl", strMallUrl);
					editor.commit();
					//发送事件，让mall，显示或者隐藏tips
					EventBus.getDefault().post(new Shopping_Bus(18, 0L));
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
		    }else{
		    	// Any other status closes the body and leaves the stored mall values unchanged.
		    	int code  = response.code();
		    	response.body().close();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/** 获取云端书架数据 */
	public void getBookShelfFromServer(){
		
		// The flag is checked and set on the caller's thread; show_Data clears it when the request
		// finishes.
		if(!mbIsloading){
			mbIsloading = true;
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					// Refreshes userId from preferences, so a signed-out user requests the shelf
					// with id 0.
					getUserInfo();
					show_Data(userId);	
				}
			};
			
			ThreadPoolManager.getInstance().addTask(run);
		}
		
	}
	
	/**
	 * Blocking request. 200 sends message 1 with the body, 204 sends message 2, and any other code
	 * only closes the body, so no event is posted.
	 */
	private void show_Data(long userid){
		
		String url = "http://203.0.113.10:9080/eduapp/rest/resource/book?userId="+userid;
		
       	Request request = new Request.Builder().url(url).build();
		
		try {
			
			Response response = OkHttpUtil.execute(request);
			
			if(response.code() == 200){//有数据
		   		String json = "";
		   		
		   		try {
					
		   			json = response.body().string();
					
				} catch (IOException e) {
					e.printStackTrace();
					// Cleared here because the early return skips the reset at the end of the
					// method.
					mbIsloading = false;
					return;
				}
				
		   		// Set before the message is queued, so the flag can read true while handler_list
		   		// still holds the previous shelf.
		   		mbGetBookShelf = true;
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = json;
				handler.sendMessage(msg);
				
		    }else if(response.code() == 204){//无数据
		   		Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
		    }else{
		    	response.body().close();
		    }
		   
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		// Reached after a 200, 204 or other status, and after exceptions caught above, so the next
		// getBookShelfFromServer call can queue again.
		mbIsloading = false;
	}
	/**
	 * 
	 * 由上级类别parentid，找到当前课程下面的所有分类类别
	 */
	public ArrayList<TypeGroup> getSubType(int parentType){
		ArrayList<TypeGroup> curList = new ArrayList<TypeGroup>();
		
		for(int i = 0;i < mTypeList.size(); i++){
			if(mTypeList.get(i).parentId == parentType){
				 curList.add(mTypeList.get(i));
			}
		}
		
		return curList;
		
	}
	
	/**
	 * Replaces mTypeList's contents. It is called both from the caller's thread and from the
	 * task's background thread.
	 */
	private void paseTypeGroupData(String json){
		Gson g = new Gson();
		List<TypeGroup> list = g.fromJson(json,  
		        new TypeToken<List<TypeGroup>>(){}.getType());
		mTypeList.clear();
		mTypeList.addAll(list);
	}
	
	/**
	 * Repeats getTypeGroup's cache check in the background. doInBackground returns "succeed" after
	 * a fresh download is stored, and an empty string when the cache was used or the request
	 * failed; onPostExecute does not act on the result.
	 */
	private class MyGetTypeTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			String json="";
			Json_Cache json_typegroup = DBHelper.getInstance().query_json_cache("TYPEGROUP_JSON");
			
			if(json_typegroup == null){//本地没有缓存
				
				getLocalType();//先获取assets下面的文件
				
				json = ex_Doinbackgroud();
				
			}else{//已有缓存
				
				String start_time = json_typegroup.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String current_time = sdf.format(new Date());
				boolean is_update = StringUtils.time_equals(start_time,current_time);
				
				if(is_update){//日期相同
					
					paseTypeGroupData(json_typegroup.getJson());
				}else if(!is_update){//日期不相同,重新从服务器请求最新数据
					//清空数据库，更新数据，并解析数据
					json = ex_Doinbackgroud();
				}
			}
			
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("")){
				result.equals(null);
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Blocking download of the type groups. Only a 200 response replaces the cache row, stamps it
	 * with the current time and refills mTypeList. Any other status or an exception leaves both
	 * cache and list as they were.
	 */
	private String ex_Doinbackgroud(){
		String url ="http://203.0.113.10:9080/eduapp/rest/resource/edutype";
		
		String json ="";
		
		Request request = new Request.Builder().url(url).build();
		
		try {
			Response response = OkHttpUtil.execute(request);
			
			if(response.code() == 200){//只有返回数据才插入本地数据库，否则不需插入，防止空集合
			
				json = response.body().string();
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				DBHelper.getInstance().delete_cache("TYPEGROUP_JSON");
				DBHelper.getInstance().update_json_cache("TYPEGROUP_JSON", 0, json, sdf.format(new Date()));
				paseTypeGroupData(json);
				// Returned so callers can tell a completed download from the empty string of a
				// failed or non-200 request.
				json = "succeed";
			}else{
				response.body().close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return json;
		
	}
	
	/**
	 * Runs on the pool and reads every row of the push provider into Push_Data objects. When there
	 * are no rows it returns early, so the application's existing push list is left as it is.
	 * Otherwise it replaces that list and posts EventBus_Push(2).
	 */
	private void select_push(){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				
				final Uri uri = Uri.parse(PushContentProvider.URI_QUERY);
				
				Cursor c = mParentContext.getContentResolver().query(uri, null, null, null, null);
				List<Push_Data> list = new ArrayList<Push_Data>();
				
				
				// 把游标中每一条记录封装成一个Push对象，带入list集合
				 while(c!=null && c.moveToNext()){
					Push_Data push = new Push_Data(c.getInt(c.getColumnIndex("category_id")),
												c.getInt(c.getColumnIndex("video_id")),
												c.getInt(c.getColumnIndex("bookshelf_id")),
												c.getString(c.getColumnIndex("category_name")));
					 list.add(push);
				 }
				 
				 if(c!=null){
					 c.close();
					 c = null;
				 }
				 
				 
				 // 如果集合为空，则直接返回
				if(list==null || list.size()==0)return;
				
				//把推送信息加入到ECApplication中
				ECApplication.getInstance().clearPushList();
				
				ECApplication.getInstance().addPushListSize(list);
				EventBus.getDefault().post(new EventBus_Push(2));
			}
		};
		
		ThreadPoolManager.getInstance().addTask(r);
	}
	
	/**
	 * Only runs with a stored non-zero id; it logs in again with the saved account and password to
	 * get a new token.
	 */
	public void getToken(){
		
		if(getUserId() != 0){
			MyTask_Login my_task_login = new MyTask_Login();
			my_task_login.execute("");
		}
	}
	
	/**
	 * doInBackground posts the saved account and the MD5 of the saved password as a form. It
	 * returns the response body, or an empty string on a non-2xx status or any exception.
	 */
	private class MyTask_Login extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			String url = "http://203.0.113.10:9080/eduapp/rest/login"; 
			
			SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
			String strAccount = sf.getString("account", "");
			String strPasswd = sf.getString("passwd", "");
			
			RequestBody formBody = new FormEncodingBuilder()
			.add("userName", strAccount)
			.add("password", StringUtils.md5(strPasswd))
			.build();

			Request request = new Request.Builder()
			.url(url)
			.post(formBody)
			.addHeader("Content Type", "application/x-www-form-urlencoded")
			.build();
			
			try {
				Response response = OkHttpUtil.execute(request);
				
				// A non-2xx status closes the body and throws, so the catch below leaves str
				// empty.
				if (!response.isSuccessful()) {
					response.body().close();
					throw new IOException("Unexpected code " + response);
				}
				
				str = response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			return str;
		}

		/**
		 * Runs on the main thread and does nothing for an empty result. Status 1 and 2 map to
		 * messages 11 and 12. Status 3 maps to 13, saves id, fid and token, and posts Login_Bus(1,
		 * id). Any other status sends a message with what 0.
		 */
		@Override
		protected void onPostExecute(String result) {
			String str = result;
			
			if(!(str == null || str.equals(""))){
				
				int status = 0;
				long userid = 0;
				String fid = "";
				String token = "";
				
				try {
					JSONObject dataJson = new JSONObject(str);
					// Every field must be a JSON string; a number makes the cast throw. If
					// "result" is a number, status stays 0.
					status = Integer.parseInt((String) dataJson.get("result"));
					userid = Long.parseLong((String) dataJson.get("userId"));
					fid = (String) dataJson.get("fid");
					token = (String) dataJson.get("token");
				} catch (Exception e) {
					e.printStackTrace();
					// Keeps a partial success from saving anything. For example,
					// {"result":"3","userId":"42"} without "fid" sets status 3, then throws at
					// "fid" and resets status to 0.
					if (status == 3)
						status = 0;
				}
				
				Message msg = handler.obtainMessage();
				
				if (status == 1) {
					msg.what = 11;
				} else if (status == 2) {
					msg.what = 12;
				} else if (status == 3) {
					//登陆成功，存储userid
					msg.what = 13;
					SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
					SharedPreferences.Editor editor = sf.edit();
					editor.putLong("userId", userid);
					editor.putString("fid", fid);
					editor.putString("token", token);
					editor.commit();
					EventBus.getDefault().post(new Login_Bus(1,userid));
				}
				
				handler.sendMessage(msg);
				
			    super.onPostExecute(result);
			}
		}
		
		
	}
	
	/**
	 * Replaces the list reference itself, so the list passed in becomes the one that later course
	 * fetches clear and refill.
	 */
	public void saveAllCourse(ArrayList<CourseInfo> curList){
		all_course_list = curList;
	}
	
	/** 获取我的课程 */
	public ArrayList<CourseInfo> getMyCourseList(){
		
		return 	my_course_list;
		
	}
	/** 获取所有课程 */
	public ArrayList<CourseInfo> getAllCourseList(){
		
		// Marks entries that also appear in my_course_list before returning the live list.
		return getCourseInfoListEx();
		
	}
	
	public ArrayList<TaskInfo> getTaskList(){
		return getTaskListEx();
	}
	public ArrayList<TaskInfo> getMyTaskList(){
		return my_task_list;
	}
	
	/**
	 * Set true after either task fetch succeeds, so it does not show which list arrived.
	 */
	public boolean mbGetTaskList = false;
	private ArrayList<TaskInfo> all_task_list = new ArrayList<TaskInfo>();//保存从网络获取的数据
	private ArrayList<TaskInfo> my_task_list = new ArrayList<TaskInfo>();//保存从网络获取的数据
	/**
	 * The pool thread only enqueues the request; OkHttp runs it on its own thread, so the pool
	 * task finishes at once.
	 */
	public void get_alltask_Thread(final long userId){
		
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				getAllTask(userId);
			}
		};
		
		ThreadPoolManager.getInstance().addTask(run);
	}
	
	/**
	 * Fetches tasks with status 0. On 200 it swaps all_task_list on the main thread, sets the flag
	 * and sends message 3 to all_task_handler if one is registered. Other codes post
	 * EventBus_TaskInfo(1), and network failures post EventBus_TaskInfo(3).
	 */
	public void getAllTask(long userId){
		
		String url = "http://203.0.113.10:9080/eduapp/rest/task/getTaskList?userId="+userId+"&status=0";
		
		Request request = new Request.Builder().url(url).build();
		
		OkHttpUtil.enqueue(request, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				
				if(response.code() == 200){
					
					String json = response.body().string();
					Gson g = new Gson();
					List<TaskInfo> curList = g.fromJson(json,  
					        new TypeToken<List<TaskInfo>>(){}.getType());
					// Posted before the handler message is sent. If that handler runs on the main
					// looper, the new list is already in place when it reacts.
					replaceOnMainThread(all_task_list, curList);
					
					mbGetTaskList = true;
					if(all_task_handler != null){
						Message msg = all_task_handler.obtainMessage();
						msg.what = 3;
						all_task_handler.sendMessage(msg);
					}
					
				}else{//表示没有获取数据
					response.body().close();
					EventBus.getDefault().post(new EventBus_TaskInfo(1));
					
				}
			}
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				LogUtils.e("TAG","获取网络数据失败");
				EventBus.getDefault().post(new EventBus_TaskInfo(3));
			}
		});
	}
	
	public void get_mytask_Thread(final long userId){
		
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				getMyTask(userId);
			}
		};
		
		ThreadPoolManager.getInstance().addTask(run);
	}
	
	/**
	 * Same flow as getAllTask, but it requests status 3, fills my_task_list and sends message 4 to
	 * my_task_handler.
	 */
	private void getMyTask(long userId){
		
		String url = "http://203.0.113.10:9080/eduapp/rest/task/getTaskList?userId="+userId+"&status=3";
		Request request = new Request.Builder().url(url).build();
		
		OkHttpUtil.enqueue(request, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				
				if(response.code() == 200){
					
					String json = response.body().string();
					Gson g = new Gson();
					List<TaskInfo> curList = g.fromJson(json,  
					        new TypeToken<List<TaskInfo>>(){}.getType());
					replaceOnMainThread(my_task_list, curList);
					
					mbGetTaskList = true;
					if(my_task_handler != null){
						Message msg = my_task_handler.obtainMessage();
						msg.what = 4;
						my_task_handler.sendMessage(msg);
					}
					
				}else{//表示没有获取数据
					response.body().close();
					EventBus.getDefault().post(new EventBus_TaskInfo(1));
					
				}
			}
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				LogUtils.e("TAG","获取网络数据失败");
				EventBus.getDefault().post(new EventBus_TaskInfo(3));
			}
		});
	}
	
	
	
	private ArrayList<CourseInfo> all_course_list = new ArrayList<CourseInfo>();//保存从网络获取的数据
	public void get_allcourse_Thread(){
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				getAllCouse();
			}
		};
		
		ThreadPoolManager.getInstance().addTask(r);
	}
	
	/**
	 * Requests the same book resource as the bookshelf, using the id stored at call time. On 200
	 * it swaps all_course_list and sends message 1 to all_course_handler. Failures and other codes
	 * are only logged or closed, with no event.
	 */
	private void getAllCouse(){
		String url = String.format("%s%s%s", "http://203.0.113.10:9080/eduapp/rest","/resource/book?userId=",getUserId());
    	
    	Request request = new Request.Builder().url(url).build();
		
		OkHttpUtil.enqueue(request, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				
				if(response.code() == 200){
					
					String json = response.body().string();
					Gson g = new Gson();
					ArrayList<CourseInfo> curList = g.fromJson(json,  
					        new TypeToken<List<CourseInfo>>(){}.getType());
					replaceOnMainThread(all_course_list, curList);
					
					if(all_course_handler != null){
						Message msg = all_course_handler.obtainMessage();
						msg.what = 1;
						all_course_handler.sendMessage(msg);
					}
					
				}else{
					response.body().close();
				}
			}
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.e("TAG","获取网络数据失败");
			}
		});
	}
	private ArrayList<CourseInfo> my_course_list = new ArrayList<CourseInfo>();//保存从网络获取的数据
	
	
	public void get_mycourse_Thread(final long userId){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				getMyCouse(userId);
			}
		};
		
		ThreadPoolManager.getInstance().addTask(r);
		
	}
	
	/**
	 * Fetches the user's course collection for the given id. On 200 it swaps my_course_list and
	 * sends message 2 to my_course_handler.
	 */
	private void getMyCouse(long userId){
		String url = String.format("%s%s%s","http://203.0.113.10:9080/eduapp/rest","/book/getBookCollection?userId=",userId);
		
		Request request = new Request.Builder().url(url).build();
		
		OkHttpUtil.enqueue(request, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				
				if(response.code() == 200){
					
					String json = response.body().string();
					Gson g = new Gson();
					ArrayList<CourseInfo> curList = g.fromJson(json,  
					        new TypeToken<List<CourseInfo>>(){}.getType());
					replaceOnMainThread(my_course_list, curList);
					
					if(my_course_handler != null){
						Message msg = my_course_handler.obtainMessage();
						msg.what = 2;
						my_course_handler.sendMessage(msg);
					}
					
				}else{
					response.body().close();
				}
			}
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				Log.e("TAG","获取网络数据失败");
			}
		});
	}
	
	
	/** 判断传递的全部课程列表中的对象是不是我的课程 */
	public boolean isMyCourse(CourseInfo info){
		for(CourseInfo curInfo:my_course_list){
			if(curInfo.getId() == info.getId()){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * The first call stores today's date and leaves studyDays at 1. Each later call computes the
	 * day gap from that date with StringUtils.getGapCount, so studyDays changes only when this
	 * method runs.
	 */
	public void saveFirstRunTime(){
		String strFirst = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getString("firstruntime", "");
		if(strFirst.isEmpty()){
			strFirst = StringUtils.getStringDate();
			SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("firstruntime", strFirst);
			editor.commit();
		}else{
			Date firstDate = StringUtils.toDate(strFirst);
			studyDays = StringUtils.getGapCount(firstDate, new Date());
		}
	}
	/** 获取"我来学了"天数 */
	public String getUserStudyTime(){
		return Integer.toString(studyDays);
	}
	
	/**
	 * Handlers registered by screens to be told when a fetch finishes; when one is null, the
	 * matching fetch sends no message.
	 */
	private WeakRefHandler my_course_handler;
	public WeakRefHandler getMy_course_handler() {
		return my_course_handler;
	}
	public void setMy_course_handler(WeakRefHandler my_course_handler) {
		this.my_course_handler = my_course_handler;
	}
	public WeakRefHandler getAll_course_handler() {
		return all_course_handler;
	}
	public void setAll_course_handler(WeakRefHandler all_course_handler) {
		this.all_course_handler = all_course_handler;
	}
	
	public WeakRefHandler getMy_task_handler() {
		return my_task_handler;
	}
	public void setMy_task_handler(WeakRefHandler my_task_handler) {
		this.my_task_handler = my_task_handler;
	}
	private WeakRefHandler all_task_handler;
	private WeakRefHandler my_task_handler;
	public WeakRefHandler getAll_task_handler() {
		return all_task_handler;
	}
	public void setAll_task_handler(WeakRefHandler all_task_handler) {
		this.all_task_handler = all_task_handler;
	}
	
	private WeakRefHandler all_course_handler;
	
	/**
	 * Returns the live all-task list with setAdd(true) on entries whose taskId is also in
	 * my_task_list. For example, my tasks {5, 9} and all tasks {3, 5, 7} mark only task 5. If
	 * either list is empty it returns unchanged; marks last until the list is refilled with newly
	 * parsed objects.
	 */
	public ArrayList<TaskInfo> getTaskListEx(){
		
		if(all_task_list == null ||all_task_list.size() == 0 || my_task_list == null
				|| my_task_list.size() == 0)return all_task_list;
		
		ArrayList<Long> taskIds = new ArrayList<Long>();
		for(int i = 0,s = my_task_list.size(); i < s; i++){
			taskIds.add(my_task_list.get(i).getTaskId());
		}
		
		for(int i = 0,s = all_task_list.size(); i < s; i++){
			if(taskIds.contains(all_task_list.get(i).getTaskId())){
				
				all_task_list.get(i).setAdd(true);
			}
		}		
		
		return all_task_list;
	}
	
	/**
	 * Same marking as getTaskListEx, for courses matched by id.
	 */
	public ArrayList<CourseInfo> getCourseInfoListEx(){
		
		if(all_course_list == null ||all_course_list.size() == 0 || my_course_list == null
				|| my_course_list.size() == 0)return all_course_list;
		
		ArrayList<Integer> courseIds = new ArrayList<Integer>();
		for(int i = 0,s = my_course_list.size(); i < s; i++){
			courseIds.add(my_course_list.get(i).getId());
		}
		
		for(int i = 0,s = all_course_list.size(); i < s; i++){
			if(courseIds.contains(all_course_list.get(i).getId())){
				all_course_list.get(i).setAdd(true);
			}
		}
		
		
		return all_course_list;
	}
	
	/**
	 * Profile held in memory only; saveMyUserInfo fills it through objFrom. The field starts
	 * non-null.
	 */
	private MobileUserBo mobileUserBo = new MobileUserBo();
	
	public void saveMyUserInfo(MobileUserBo info){
		mobileUserBo.objFrom(info);
	}
	
	public MobileUserBo getMyUserInfo(){
		return mobileUserBo;
	}
	
	/**
	 * When signed in, returns the in-memory profile's icon; otherwise the stored "user_head" URL,
	 * or an empty string if none was saved.
	 */
	public String getUserIconUrl(){
		if(isLogin() && mobileUserBo != null)
			return mobileUserBo.getUserIcon();
		else
			return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getString("user_head", "");
	}
	
	public void saveUserIcon(String url){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("user_head", url);
		editor.commit();
	}
	
	//以下保存是否第一次执行某个动作
	public void saveFirstAddCourse(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firstaddcourse", b);
		editor.commit();
	}
	/**
	 * Reads true when never saved, so an action counts as first until its save method stores
	 * false; the other first-action getters below follow the same rule.
	 */
	public boolean getFirstAddCourse(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firstaddcourse", true);
	}
	
	public void saveFirstStartTask(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firststarttask", b);
		editor.commit();
	}
	public boolean getFirstStartTask(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firststarttask", true);
	}
	
	public void saveFirstListen(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firstlisten", b);
		editor.commit();
	}
	public boolean getFirstListen(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firstlisten", true);
	}
	
	public void saveFirstWatch(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firstwatch", b);
		editor.commit();
	}
	public boolean getFirstWatch(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firstwatch", true);
	}
	
	public void saveFirstSpeak(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firstspeak", b);
		editor.commit();
	}
	public boolean getFirstSpeak(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firstspeak", true);
	}
	
	public void saveFirstRecord(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firstrecord", b);
		editor.commit();
	}
	public boolean getFirstRecord(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firstrecord", true);
	}
	
	public void saveFirstPractise(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firstpractise", b);
		editor.commit();
	}
	public boolean getFirstPractise(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firstpractise", true);
	}
	
	public void saveFirstStudyCourse(boolean b){
		SharedPreferences sf = mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("firststudycourse", b);
		editor.commit();
	}
	public boolean getFirstStudyCourse(){
		return mParentContext.getSharedPreferences("userinfo", mParentContext.MODE_PRIVATE).getBoolean("firststudycourse", true);
	}
}
