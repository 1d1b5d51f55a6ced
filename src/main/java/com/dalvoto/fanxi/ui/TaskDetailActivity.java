/*
 * Shows one assigned task's details and prepares the per-item progress list that is handed on when
 * the user starts studying. onCreate reads the TaskInfo extra, builds the views, then queues
 * getTaskListDetail on a thread pool. Its HTTP callback loads the task's items and builds progress
 * entries, either from SharedPreferences or fresh. It then queues a second request for
 * server-saved progress, which replaces or merges into taskprogressInfoList. UI updates go through
 * handler message 1, which hides the loading dialog and fills the views from mTaskInfo. isSaveInfo
 * records whether saved progress exists and decides which screen the test button opens.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.EventBus_GetTaskProgress;
import com.dalvoto.fanxi.bean.EventBus_TaskInfo;
import com.dalvoto.fanxi.bean.TaskDetail;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.enums.LogEnum;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.OverScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务订制详情页面
 * 
 */
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "TaskDetailActivity";

	private TextView tv_title,tv_teachername,tv_tasktime,tv_videonum,tv_wordnum,
		tv_taskdesc,tv_listennum,tv_watchnum,tv_practicenum,tv_speaknnum,tv_topics;
	private ImageView iv_teacherIcon;
	private Button btnTest;

	/**
	 * Items of the task as returned by the detail request; their order fixes the order of
	 * taskprogressInfoList when it is built locally.
	 */
	private List<TaskDetail> curList;
	/**
	 * One progress entry per task item, replaced wholesale or merged by server data, or copied
	 * from a returning intent; passed on under the "taskProgressInfos" extra.
	 */
	private ArrayList<TaskprogressInfo> taskprogressInfoList;

	private RelativeLayout error_network;
	private OverScrollView scrollview;
	private TaskInfo mTaskInfo;
	/**
	 * Non-null only while a loading dialog is showing; hideProgress nulls it so the next
	 * showProgress creates a new dialog.
	 */
	private CustomProgressDialog pdLoad;
	/**
	 * True once progress was found in preferences, on the server or in a returning intent; onClick
	 * uses it to open TaskProgressDeteailActivity instead of TaskStudyActivity.
	 */
	private boolean isSaveInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		// Registration lets onEventMainThread receive EventBus_GetTaskProgress; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_taskdetail);
		// mTaskInfo must be set before initView, which shows its name, and before
		// get_taskList_Thread, whose request uses its task id.
		mTaskInfo = (TaskInfo) getIntent().getSerializableExtra("task");
		initView();
		get_taskList_Thread();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes the getIntent call below return this new intent rather than the one that
		// first started the activity.
		setIntent(intent);
		LogUtils.i(TAG,"onNewIntent()");
		//接收taskprogressInfoList
		ArrayList<TaskprogressInfo> changedList = getIntent().getParcelableArrayListExtra("taskProgressInfos");
		// A missing or empty list triggers a full reload with the dialog; otherwise the returned
		// entries replace the current ones inside the same list object.
		if (changedList == null || changedList.size() == 0) {
			showProgress();
			get_taskList_Thread();
		} else {
			if (taskprogressInfoList==null) {
				taskprogressInfoList=new ArrayList<TaskprogressInfo>();
			}
			taskprogressInfoList.clear();
			taskprogressInfoList.addAll(changedList);
		}
		// Set in both branches; on the reload path the asynchronous fetch later sets it again from
		// what it finds in preferences and on the server.
		isSaveInfo = true;
		super.onNewIntent(intent);
	}

	/**
	 * 显示加载进度条
	 */
	private void showProgress() {
		if (pdLoad == null) {
			pdLoad = CustomProgressDialog.createDialog(this);
			pdLoad.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
            pdLoad.setCancelable(true);
            pdLoad.setCanceledOnTouchOutside(false);
            pdLoad.setCanceledOnTouchOutside(false);
            pdLoad.show();
		}
	}

	/**
	 * 隐藏加载进度条
	 */
	private void hideProgress() {
		if (pdLoad != null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		//点击指南蒙版，关闭无下次提示
		final RelativeLayout rl_direction = (RelativeLayout)findViewById(R.id.rl_direction);
		// Touching the guide overlay hides it and saves the first-start flag as false, so it stays
		// hidden on later visits; returning true consumes the touch so nothing beneath reacts.
		rl_direction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_direction.getVisibility() == View.VISIBLE) {
					rl_direction.setVisibility(View.GONE);
				}
				UserInfoMgr.getInstance().saveFirstStartTask(false);
				return true;
			}
		});
		//防止点击事件下穿
		final ImageView iv_direction = (ImageView)findViewById(R.id.iv_direction);
		// Touches on this image are consumed here, so they neither pass through to views
		// underneath nor reach the overlay's dismiss listener.
		iv_direction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The overlay is shown only while the first-start flag is still true.
		if (UserInfoMgr.getInstance().getFirstStartTask()) {
			rl_direction.setVisibility(View.VISIBLE);
		} else {
			if (rl_direction.getVisibility() == View.VISIBLE) {
				rl_direction.setVisibility(View.GONE);
			}
		}
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(mTaskInfo.getTaskName());
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		
		iv_teacherIcon=(ImageView)findViewById(R.id.iv_head);
		tv_teachername=(TextView)findViewById(R.id.tv_teachername);
		tv_tasktime=(TextView)findViewById(R.id.tv_tasktime);
		tv_taskdesc=(TextView)findViewById(R.id.tv_taskdesc);
		tv_videonum=(TextView)findViewById(R.id.tv_videonum);
		tv_wordnum=(TextView)findViewById(R.id.tv_wordnum);
		tv_listennum=(TextView)findViewById(R.id.tv_listennum);
		tv_watchnum=(TextView)findViewById(R.id.tv_watchnum);
		tv_practicenum=(TextView)findViewById(R.id.tv_practicenum);
		tv_speaknnum=(TextView)findViewById(R.id.tv_speaknnum);
		tv_topics = (TextView)findViewById(R.id.tv_topics);
		
		btnTest=(Button)findViewById(R.id.btn_test);
		btnTest.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		//网络
		error_network = (RelativeLayout)findViewById(R.id.error_network);
		scrollview = (OverScrollView)findViewById(R.id.scrollview);
		Button btn_try_network = (Button)findViewById(R.id.btn_try_network);
		btn_try_network.setOnClickListener(this);
		// When offline, the error panel replaces the content and the test button; the retry
		// button's click path later runs refreshView, which reverses these changes.
		boolean network_status= NetworkHelper.verifyConnection(this);
		if(!network_status){
			error_network.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);
			btnTest.setVisibility(View.GONE);
			tv_title.setText("网络不可用");
		}
	}

	/**
	 * 刷新视图数据
	 */
	private void refreshView() {
		// Undoes the offline state that initView may have set, then fills every field from the
		// current mTaskInfo.
		error_network.setVisibility(View.GONE);
		scrollview.setVisibility(View.VISIBLE);
		btnTest.setVisibility(View.VISIBLE);
		tv_title.setText(mTaskInfo.getTaskName());
		if(mTaskInfo != null){
			tv_topics.setText(mTaskInfo.getTeachPointContent());

			tv_teachername.setText(mTaskInfo.getTeacherName());
			// Keeps only the first 11 characters of the assigned time; a string shorter than 11
			// throws StringIndexOutOfBoundsException.
			tv_tasktime.setText(mTaskInfo.getAssignedTime().substring(0,11));
			tv_taskdesc.setText(mTaskInfo.getTaskDescription());
			// The total is the sum of the four counts, e.g. 2 watch + 3 listen + 1 practice + 0
			// speak shows "6".
			tv_videonum.setText(String.valueOf(mTaskInfo.getWatchNums()+mTaskInfo.getListenNums()+mTaskInfo.getPracticeNums()+mTaskInfo.getSpeakNums()));
			tv_wordnum.setText(String.valueOf(mTaskInfo.getVobTotal()));
			// Each count line reads "(completed/total)", e.g. 1 of 3 listens shows "(1/3)".
			tv_listennum.setText("("+mTaskInfo.getCompeletedListenNums()+"/"+mTaskInfo.getListenNums()+")");
			tv_watchnum.setText("("+mTaskInfo.getCompeletedWatchNums()+"/"+mTaskInfo.getWatchNums()+")");
			tv_practicenum.setText("("+mTaskInfo.getCompeletedPracticeNums()+"/"+mTaskInfo.getPracticeNums()+")");
			tv_speaknnum.setText("("+mTaskInfo.getCompeletedSpeakNums()+"/"+mTaskInfo.getSpeakNums()+")");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_test) {
			if (UserInfoMgr.getInstance().isLogin()) {
				Intent intent = new Intent();
				if (isSaveInfo) {//有本地存储数据
					intent.setClass(this, TaskProgressDeteailActivity.class);
				}else{//第一次直接进入学习界面
					intent.setClass(this, TaskStudyActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("isFirstStudy", true);
				}
				// The list is attached in both branches; it is still null if the detail request
				// has not completed.
				intent.putParcelableArrayListExtra("taskProgressInfos",taskprogressInfoList);
				intent.putExtra("taskname", mTaskInfo.getTaskName());
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, Activity_Login.class);
				// The login screen receives the TASK_DETAIL marker under the KEY extra.
				intent.putExtra(LogEnum.KEY.toString(),LogEnum.TASK_DETAIL.toString());
				startActivity(intent);
			}
		}else if (v.getId() == R.id.btn_try_network) {
			// The retry shows the dialog and reruns the detail fetch; only a successful response
			// sends message 1, which hides it, so after a failure the dialog stays until the user
			// cancels it.
			showProgress();
			get_taskList_Thread();
		}else if(v.getId() == R.id.tv_back){
			onBackPressed();
		}
	}

	/**
	 * 监听任务数据改变，获取最新网络数据
	 */
	public void onEventMainThread(EventBus_GetTaskProgress event) {
		// Refreshes only the task summary shown on screen; the progress list is left as it is.
		get_alltask_Thread();
	}

	/**
	 * 从服务器上获取任务信息
	 */
	public void get_alltask_Thread() {
		Runnable run = new Runnable() {
			public void run() {
				TaskDetailActivity.this.refreshTaskInfo();
			}
		};
		// The pool thread only builds and enqueues the request; the response arrives later on the
		// HTTP client's callback thread.
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * 刷新任务信息
	 */
	private void refreshTaskInfo() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/getTaskList?userId="+UserInfoMgr.getInstance().getUserId()
				+"&taskId="+mTaskInfo.getTaskId()+"&status=3";
		LogUtils.e(TAG, url);
		Request request = new Request.Builder()
				.url(url)
				.build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.code() == 200) {
					String s = response.body().string();
					Gson g = new Gson();
					List<TaskInfo> curList = g.fromJson(s,
							new TypeToken<List<TaskInfo>>(){}.getType());
					// A null or empty result leaves mTaskInfo unchanged and sends no redraw;
					// otherwise the first element replaces it.
					if (curList == null || curList.isEmpty()) {
						return;
					}
					mTaskInfo=curList.get(0);
					// The callback runs off the main thread, so the redraw is posted to the
					// handler.
					handler.sendEmptyMessage(1);
				} else {
					response.body().close();
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				LogUtils.e("TAG", "获取网络数据失败");
				// On failure an EventBus_TaskInfo carrying 3 is posted and the screen is not
				// redrawn.
				EventBus.getDefault().post(new EventBus_TaskInfo(3));
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Dropping pending messages keeps handleMessage from touching views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Only message 1 is acted on: it hides the dialog and redraws from mTaskInfo.
	 */
	private WeakRefHandler handler = new WeakRefHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideProgress();
				refreshView();
				break;
			default:
				break;
			}
		}
	};

	private void get_taskList_Thread() {
		Runnable run = new Runnable() {
			public void run() {
				TaskDetailActivity.this.getTaskListDetail();
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * 获取任务列表详细数据
	 */
	public void getTaskListDetail() {
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/getTaskDetail?taskId="+mTaskInfo.getTaskId();
		Request request = new Request.Builder()
				.url(url)
				.build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {

				if (response.code() == 200) {
					String liveJSON = response.body().string();
					Gson g = new Gson();
					// The body must be a JSON array of TaskDetail objects.
					curList = g.fromJson(liveJSON,new TypeToken<List<TaskDetail>>(){}.getType());
					// The local map is built first, which also sets isSaveInfo, then ordered into
					// a list by curList; the server progress request is only queued, so message 1
					// goes out without waiting for it.
					Map<String, TaskprogressInfo> taskProgressInfoes = getTaskProgressInfoFromLocal(curList);
					taskprogressInfoList=changeTaskprogressInfo2List(curList,taskProgressInfoes);
					//获取服务器最近请求数据
					get_taskprogressinfo_data();
					Message message=handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				} else {
					response.body().close();
					LogUtils.e(TAG, "获取网络数据失败");
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				LogUtils.e(TAG, "获取网络数据失败");
			}
		});

	}

	/**
	 * 从本地获取存储的数据
	 * @param list
	 * @return
	 */
	private Map<String, TaskprogressInfo> getTaskProgressInfoFromLocal(List<TaskDetail> list) {
		// The preferences file is named per user and task, e.g. user 12 and task 34 give "12_34";
		// savaTaskProgressInfo2Local builds the same name, so both use the same file.
		String sharedPreferenceName = String.valueOf(UserInfoMgr.getInstance().getUserId())+"_"+String.valueOf(mTaskInfo.getTaskId());
		SharedPreferences sp = ECApplication.getAppContext().getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
		String taskProgressInfoesStr = sp.getString("taskProgressInfoes","");
		LogUtils.i(TAG, "json form sp:\n" + taskProgressInfoesStr);
		Map<String, TaskprogressInfo> taskProgressInfoes = new HashMap<>();
		// A stored string of 3 characters or fewer counts as no saved data, e.g. "{}" (2
		// characters) is treated as a first open.
		if (taskProgressInfoesStr == null || "".equals(taskProgressInfoesStr) || taskProgressInfoesStr.length() <= 3) {//第一次打开该任务
			isSaveInfo = false;
			creatTaskProgressInfoList(list, taskProgressInfoes);
		}else {//非第一次打开该任务
			Gson gson = new Gson();
			HashMap<String, TaskprogressInfo> taskProgressInfoesTemp =
					gson.fromJson(taskProgressInfoesStr, new TypeToken<HashMap<String, TaskprogressInfo>>() {}.getType());
			// A different entry count from the item count means the task changed; the stored
			// string is blanked and fresh entries are built, otherwise the stored map, keyed by
			// dataOrder text, is used as is.
			if (taskProgressInfoesTemp != null && taskProgressInfoesTemp.size() != list.size()) {//说明任务已经改变
				savaTaskProgressInfo2Local(mTaskInfo.getTaskId(), "");
				//清空本地数据后重新创建任务列表
				creatTaskProgressInfoList(list, taskProgressInfoes);
				isSaveInfo=false;
			}else {
				isSaveInfo=true;
				taskProgressInfoes.clear();
				taskProgressInfoes.putAll(taskProgressInfoesTemp);
			}
		}
		return taskProgressInfoes;
	}

	/**
	 * 创建新的任务列表
	 *
	 * @param list
	 * @param taskProgressInfoes
	 * @return
	 */
	private Map<String, TaskprogressInfo> creatTaskProgressInfoList(List<TaskDetail> list, Map<String, TaskprogressInfo> taskProgressInfoes) {
		// Keys are dataOrder values as text; items sharing a dataOrder overwrite each other,
		// leaving fewer entries than items.
		int size = list.size();
		for (int i=0; i<size; i++) {
			taskProgressInfoes.put(String.valueOf(list.get(i).getDataOrder()),
					setTaskBaseInfo(new TaskprogressInfo(),list.get(i)));
		}
		return taskProgressInfoes;
	}

	/**
	 * 重新设置任务进度基本信息
	 * @param info
	 * @param taskDetail
	 * @return
	 */
	private TaskprogressInfo setTaskBaseInfo(TaskprogressInfo info,TaskDetail taskDetail)
	{
		// Only ids, action type and order are copied; progress fields keep whatever a new
		// TaskprogressInfo starts with.
		info.setId(taskDetail.getId());
		info.setResourceId(taskDetail.getResourceId());
		info.setActionType(taskDetail.getActionType());
		info.setDataOrder(taskDetail.getDataOrder());
		info.setTaskId(taskDetail.getTaskId());
		return  info;
	}

	/**
	 * 缓存任务进度集合
	 * @param taskId
	 * @param pscoreJson
	 */
	private void savaTaskProgressInfo2Local(long taskId,String pscoreJson) {
		String sharedpreferenceName=String.valueOf(UserInfoMgr.getInstance().getUserId())+"_"+String.valueOf(taskId);
		SharedPreferences sp=  ECApplication.getAppContext().getSharedPreferences(sharedpreferenceName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("taskProgressInfoes", pscoreJson);
		// commit writes synchronously, which this code does on a pool or callback thread rather
		// than the main thread.
		editor.commit();
	}

	/**
	 * 将Map顺序转换成List
	 * @param list
	 * @param taskProgressInfoes
	 * @return
	 */
	private ArrayList<TaskprogressInfo> changeTaskprogressInfo2List(List<TaskDetail> list, Map<String,TaskprogressInfo> taskProgressInfoes) {
		ArrayList<TaskprogressInfo> taskprogressInfoList = new ArrayList<>();
		int size = list.size();
		for (int i=0; i<size; i++) {
			// Each item looks up its entry by dataOrder, so the list follows curList's order, not
			// the map's; an item with no entry adds null.
			TaskprogressInfo taskProgressInfo = taskProgressInfoes.get(String.valueOf(list.get(i).getDataOrder()));
			taskprogressInfoList.add(taskProgressInfo);
		}
		return  taskprogressInfoList;
	}
	/**
	 * 获取服务器最近保存数据
	 */
	private void get_taskprogressinfo_data(){
		Runnable r = new Runnable() {
			@Override
			public void run() {
				get_taskprogressinfo_data_thread();
			}
		};
		ThreadPoolManager.getInstance().addTask(r);
	}
	/**
	 * 获取服务器最近保存数据
	 */
	private void get_taskprogressinfo_data_thread(){
		String url = "http://203.0.113.10:9080/fanxixuexi/rest/task/getUserTaskData?userId="+UserInfoMgr.getInstance().getUserId()
				+"&taskId="+mTaskInfo.getTaskId();
		Request request = new Request.Builder()
				.url(url)
				.build();
		OkHttpUtil.enqueue(request, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {

				if (response.code() == 200) {
					String liveJSON = response.body().string();
					LogUtils.e(TAG, "json from server:\n"+liveJSON);
					// Bodies that are empty, "{}" or at most 10 characters long are ignored,
					// leaving the local list untouched.
					if (liveJSON != null && !"".equals(liveJSON) && !"{}".equals(liveJSON) && liveJSON.length() > 10) {
						try {
							//将json转化为实体类
							JSONObject jsonObject = new JSONObject(liveJSON);
							ArrayList<TaskprogressInfo> serverInfoList = new ArrayList<>();
							// The body must be an object with a "taskDetails" array; any missing
							// key throws JSONException, caught below, which discards the partly
							// built serverInfoList and leaves the current list unchanged.
							JSONArray jArray = jsonObject.getJSONArray("taskDetails");
							int leng = jArray.length();
							for (int i = 0; i<leng; i++) {
								JSONObject obj = (JSONObject) jArray.get(i);
								TaskprogressInfo taskProgressInfo = new TaskprogressInfo();
								taskProgressInfo.setId(obj.getLong("id"));
								taskProgressInfo.setResourceId(obj.getLong("resourceId"));
								taskProgressInfo.setActionType(obj.getInt("actionType"));
								taskProgressInfo.setDataOrder(obj.getInt("dataOrder"));
								taskProgressInfo.setTaskId(obj.getLong("taskId"));
								taskProgressInfo.setListenPercentage(obj.getInt("listenPercentage"));
								taskProgressInfo.setWatchPercentage(obj.getInt("watchPercentage"));
								taskProgressInfo.setSpeakPercentage(obj.getInt("speakPercentage"));
								taskProgressInfo.setPracticePercentage(obj.getInt("practicePercentage"));
								taskProgressInfo.setScroe(obj.getString("score"));
								taskProgressInfo.setPractiseResult(obj.getString("practiceResult"));
								taskProgressInfo.setPractiseNum(obj.getString("practiceNum"));
								serverInfoList.add(taskProgressInfo);
							}
							//融合最近的数据
							if (taskprogressInfoList != null) {
								// A server list at least as long as the local one replaces it in
								// place; a shorter one is merged by dataOrder, e.g. local 5 and
								// server 3 update three entries and keep two local ones.
								if (serverInfoList.size()>=taskprogressInfoList.size()) {
									taskprogressInfoList.clear();
									taskprogressInfoList.addAll(serverInfoList);
								}else {
									taskprogressInfoList = mixServerAndLoacalData(serverInfoList,taskprogressInfoList);//以服务为数据准则
								}
							}else{
								taskprogressInfoList = new ArrayList<>();
								taskprogressInfoList.addAll(serverInfoList);
							} 
							// Reached only after the whole body parsed, so saved progress is
							// flagged only then.
							isSaveInfo = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					response.body().close();
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				Log.e(TAG, "获取网络数据失败");
			}
		});
	}
	/**
	 * 混合本地和服务器数据
	 * @param serverInfoList
	 * @param taskprogressInfoList
	 */
	private ArrayList<TaskprogressInfo> mixServerAndLoacalData(ArrayList<TaskprogressInfo> serverInfoList,
			ArrayList<TaskprogressInfo> taskprogressInfoList) {
		// Each server entry is matched to local entries by dataOrder and copies every progress
		// field except dataOrder onto them. Local entries with no match keep their values, server
		// entries with no match are dropped, and the same local list object is returned.
		int leng1 = serverInfoList.size();
		int leng2 = taskprogressInfoList.size();
		for (int i=0;i<leng1 ;i++) {
			for (int j =0 ; j < leng2; j++) {
				if (serverInfoList.get(i).getDataOrder() == taskprogressInfoList.get(j).getDataOrder()) {
					TaskprogressInfo info = taskprogressInfoList.get(j);
					info.setActionType(serverInfoList.get(i).getActionType());
					info.setId(serverInfoList.get(i).getId());
					info.setListenPercentage(serverInfoList.get(i).getListenPercentage());
					info.setPracticePercentage(serverInfoList.get(i).getPracticePercentage());
					info.setPractiseNum(serverInfoList.get(i).getPractiseNum());
					info.setPractiseResult(serverInfoList.get(i).getPractiseResult());
					info.setResourceId(serverInfoList.get(i).getResourceId());
					info.setScroe(serverInfoList.get(i).getScroe());
					info.setSpeakPercentage(serverInfoList.get(i).getSpeakPercentage());
					info.setTaskId(serverInfoList.get(i).getTaskId());
					info.setWatchPercentage(serverInfoList.get(i).getWatchPercentage());
				}
			}
		}
		return  taskprogressInfoList;
	}
}
