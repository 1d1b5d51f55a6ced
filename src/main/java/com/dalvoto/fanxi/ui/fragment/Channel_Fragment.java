/*
 * Shows four grids (all courses, my courses, all tasks, my tasks) whose items come from lists
 * cached in the UserInfoMgr singleton. loadCourseData and loadTaskData hand the shared handler to
 * UserInfoMgr and start its fetch threads. Each reply arrives as a message whose what is 1 to 4,
 * and the handler copies the matching cached list into the fragment's own list and refreshes its
 * grid. Connectivity broadcasts, the retry button and EventBus progress events all trigger these
 * loads. The static isDataChange flag makes the next onResume re-read all four lists. Logged-out
 * users get sample items, and item taps open a login prompt.
 */
package com.dalvoto.fanxi.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.Main_All_Course_Adapter;
import com.dalvoto.fanxi.adapter.Main_All_Task_Adapter;
import com.dalvoto.fanxi.adapter.Main_My_Course_Adapter;
import com.dalvoto.fanxi.adapter.Main_My_Task_Adapter;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.EventBus_GetCourceProgress;
import com.dalvoto.fanxi.bean.EventBus_GetTaskProgress;
import com.dalvoto.fanxi.bean.EventBus_TaskInfo;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.broadCastReceiver.MessageReceiver;
import com.dalvoto.fanxi.enums.LogEnum;
import com.dalvoto.fanxi.ui.Activity_Login;
import com.dalvoto.fanxi.ui.AllCourseActivity;
import com.dalvoto.fanxi.ui.AllTaskActivity;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseDetailActivity;
import com.dalvoto.fanxi.ui.MyCourseActivity;
import com.dalvoto.fanxi.ui.MyTaskActivity;
import com.dalvoto.fanxi.ui.TaskDetailActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Channel_Fragment extends BaseFragment {
	private static final String TAG = "Channel_Fragment";
	/**
	 * Set from getActivity in onCreate, before any view exists. Adapters, dialogs and receiver
	 * registration all use it, so findViewById must not run before onCreate.
	 */
	private Context mContext;
	private View rootView;
	// 评分
	private String strLeter = "无";
	// 查看更多
	private TextView tv_more_allcourse, tv_more_mycourse, tv_more_alltask,tv_more_mytask;
	// 全部课程列表
	private MyGridView gv_allcourse,gv_mycourse,gv_alltask,gv_mytask;
	// 全部课程
	private ArrayList<CourseInfo> mAllCourseList = new ArrayList<CourseInfo>();
	/**
	 * Each list object is handed to its adapter by reference. Code refills it in place with clear
	 * and addAll so that notifyDataSetChanged shows the new contents.
	 */
	private ArrayList<CourseInfo> mMyCourseList = new ArrayList<CourseInfo>();
	private ArrayList<TaskInfo> mAllTaskList = new ArrayList<TaskInfo>();
	private ArrayList<TaskInfo> mMyTaskList = new ArrayList<TaskInfo>(); // 我的课程任务
	// 全部课程适配器
	private Main_All_Course_Adapter mAllCourseAdapter;
	private Main_My_Course_Adapter mMyCourseAdapter;
	private Main_All_Task_Adapter mAllTaskAdapter;
	private Main_My_Task_Adapter mMyTaskAdapter;
	private CustomProgressDialog pd_loading;

	private TextView tv_greatest_score,tv_study_days;
	/**
	 * Per-source arrival flags that hideDialog reads; the loading dialog is dismissed only when
	 * all four are true. The handler's task cases set mbGetAllTask and mbGetMyTask.
	 */
	private boolean mbGetAllCourse,mbGetMyCourse,mbGetAllTask,mbGetMyTask;
	private RelativeLayout error_network;
	private ScrollView sv_content;
	private Button btn_try_network;
	private Dialog dialog;

	private MessageReceiver mMessageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
		// Reset on every creation, so a new instance starts with no source counted as loaded.
		mbGetAllCourse = false;mbGetMyCourse = false;mbGetAllTask = false;mbGetMyTask = false;

		// Registered once per fragment instance with the activity context. The matching unregister
		// is in onDestroy, which uses the same mReceiver instance.
		registerNetworkReceiver();
    }
	/**
	 * Kept as a field because unregisterReceiver needs the exact instance that was registered.
	 */
	private NetworkStatuReceiver mReceiver;
	/**
	 * 我的各种数据数据
	 * */
	public static final int CHANNEL_ALL_COURSE = 1;
	public static final int CHANNEL_MY_COURSE = 2;
	public static final int CHANNEL_ALL_TASK = 3;
	public static final int CHANNEL_MY_TASK = 4;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // 保留同一个rootView，视图重建时数据不会丢失
        if(rootView==null){
            // The view is inflated without a parent. onDestroyView detaches it from the container
            // so the same instance can be returned again here.
            rootView = inflater.inflate(R.layout.activity_channel,null);
        }
        // Runs on every onCreateView, even when rootView is reused. Views are looked up again and
        // new adapters are bound over the same list objects, so data survives view recreation.
        findViewById();

		// Paired with unregister in onDestroyView, so registration follows the view's lifetime.
		// EventBus then delivers the onEventMainThread methods below on the main thread.
		EventBus.getDefault().register(this);
        return rootView;
    }
	/**
	 * 初始化界面
	 */
	private void findViewById() {
		sv_content = (ScrollView)rootView.findViewById(R.id.sv_content);
		error_network = (RelativeLayout)rootView.findViewById(R.id.error_network);
		btn_try_network = (Button)rootView.findViewById(R.id.btn_try_network);
		tv_greatest_score = (TextView) rootView.findViewById(R.id.tv_greatest_score);
		tv_study_days = (TextView) rootView.findViewById(R.id.tv_study_days);
		// 选读课程和专属课程
		gv_allcourse = (MyGridView) rootView.findViewById(R.id.gv_all_course);
		gv_mycourse = (MyGridView) rootView.findViewById(R.id.gv_my_course);
		gv_alltask = (MyGridView) rootView.findViewById(R.id.gv_all_task);
		gv_mytask = (MyGridView) rootView.findViewById(R.id.gv_my_task);


		tv_more_allcourse = (TextView) rootView.findViewById(R.id.tv_more_allcourse);
		tv_more_mycourse = (TextView) rootView.findViewById(R.id.tv_more_mycourse);
		tv_more_alltask = (TextView) rootView.findViewById(R.id.tv_more_alltask);
		tv_more_mytask = (TextView) rootView.findViewById(R.id.tv_more_mytask);

		// Each adapter wraps the field list itself. Replacing a field with a new list object would
		// leave its adapter showing the old one.
		mAllCourseAdapter = new Main_All_Course_Adapter(mContext, mAllCourseList);
		mAllTaskAdapter = new Main_All_Task_Adapter(mContext, mAllTaskList);
		mMyCourseAdapter = new Main_My_Course_Adapter(mContext, mMyCourseList);
		mMyTaskAdapter = new Main_My_Task_Adapter(mContext, mMyTaskList);

		gv_allcourse.setAdapter(mAllCourseAdapter);
		gv_mycourse.setAdapter(mMyCourseAdapter);
		gv_alltask.setAdapter(mAllTaskAdapter);
		gv_mytask.setAdapter(mMyTaskAdapter);

		viewOnClickListener();
	}

	private void viewOnClickListener(){
		tv_more_allcourse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Browsing all courses needs no login, unlike the other three "more" links.
				Intent intent = new Intent(mContext, AllCourseActivity.class);
				startActivity(intent);
				AppTools.setStartAnimation(getActivity());
			}
		});
		tv_more_mycourse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent ;
				// Logged-out users are sent to the login screen instead of the list screen.
				if (UserInfoMgr.getInstance().isLogin()){
					intent = new Intent(mContext, MyCourseActivity.class);
				}else{
					intent = new Intent(mContext, Activity_Login.class);
				}
				startActivity(intent);
				AppTools.setStartAnimation(getActivity());
			}
		});
		tv_more_alltask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent ;
				if (UserInfoMgr.getInstance().isLogin()){
					intent = new Intent(mContext, AllTaskActivity.class);
				}else{
					intent = new Intent(mContext, Activity_Login.class);
				}
				startActivity(intent);
				AppTools.setStartAnimation(getActivity());
			}
		});
		tv_more_mytask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent ;
				if (UserInfoMgr.getInstance().isLogin()){
					intent = new Intent(mContext, MyTaskActivity.class);
				}else{
					intent = new Intent(mContext, Activity_Login.class);
				}
				startActivity(intent);
				AppTools.setStartAnimation(getActivity());
			}
		});
		gv_allcourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A logged-in tap opens the course details with myCourse set to true. Otherwise a
				// login prompt dialog is shown and nothing is started.
				if (UserInfoMgr.getInstance().isLogin()) {
					CourseInfo info = mAllCourseList.get(position);
					LogUtils.i(TAG, info.toString());
					Intent curIntent = new Intent(mContext, CourseDetailActivity.class);
					curIntent.putExtra("course", info);
					curIntent.putExtra("myCourse", true);
					startActivity(curIntent);
					AppTools.setStartAnimation(getActivity());
				} else {
					showAlertDialog();
				}
			}
		});
		gv_mycourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (UserInfoMgr.getInstance().isLogin()){

					CourseInfo info = mMyCourseList.get(position);
					Intent intent = new Intent();

					// An id of -1 marks a placeholder added by addEmptyCourse; tapping it opens
					// the full course list instead of details.
					if (info.getId() == -1){
						intent.setClass(mContext, AllCourseActivity.class);
					}else{
						intent.setClass(mContext, CourseDetailActivity.class);
						intent.putExtra("course", info);
						intent.putExtra("myCourse", true);
					}
					startActivity(intent);
					AppTools.setStartAnimation(getActivity());
				}else{
					showAlertDialog();
				}



			}
		});
		gv_alltask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (UserInfoMgr.getInstance().isLogin()) {
					TaskInfo info = mAllTaskList.get(position);
					LogUtils.i(TAG, info.toString());
					Intent curIntent = new Intent();
					// A taskId of -1 marks a padding item from addEmptyTask, which has no details,
					// so the full task list opens instead.
					if (mAllTaskList.get(position).getTaskId() == -1) {
						curIntent.setClass(mContext, AllTaskActivity.class);
					} else {
						curIntent.setClass(mContext, TaskDetailActivity.class);
						curIntent.putExtra("task", info);
					}
					startActivity(curIntent);
					AppTools.setStartAnimation(getActivity());
				} else {
					showAlertDialog();
				}
			}
		});
		gv_mytask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (UserInfoMgr.getInstance().isLogin()){

					TaskInfo info = mMyTaskList.get(position);

					Intent curIntent = new Intent();
					if (mMyTaskList.get(position).getTaskId() == -1){
						curIntent.setClass(mContext, AllTaskActivity.class);
					}else{
						curIntent.setClass(mContext, TaskDetailActivity.class);
						curIntent.putExtra("task", info);
					}
					startActivity(curIntent);
					AppTools.setStartAnimation(getActivity());
				}else{
					showAlertDialog();
				}
			}
		});
		btn_try_network.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload runs only when a connection is verified; otherwise the error panel
				// stays as it is.
				boolean network_status = NetworkHelper.verifyConnection(mContext);
				LogUtils.e(TAG, "network_status" + String.valueOf(network_status));
				if (network_status) {
					// This starts the async fetches; the lists refresh later when the handler
					// receives their messages.
					loadCourseData();
					loadTaskData();
					if (sv_content.getVisibility() == View.GONE) {
						sv_content.setVisibility(View.VISIBLE);
					}
					if (error_network.getVisibility() == View.VISIBLE) {
						error_network.setVisibility(View.GONE);
					}
				}
			}
		});
	}
    /**
	 * 课程任务初始化
	 * */
	private void getMyCourse() {
		// Copies the cached my-course list and pads it with placeholders up to three items. For
		// example, one real course gets 3 - 1 = 2 placeholders with id -1, for three cells.
		mMyCourseList.clear();
		mMyCourseList.addAll(UserInfoMgr.getInstance().getMyCourseList());
		if (mMyCourseList.size() < 3){
			mMyCourseList = addEmptyCourse(mMyCourseList ,3 - mMyCourseList.size());
		}
		if (mMyCourseAdapter!=null){
			mMyCourseAdapter = null;
		}
		// A new adapter is built and set on the grid, rather than notifying the existing one as
		// the other three loaders do.
		mMyCourseAdapter = new Main_My_Course_Adapter(mContext, mMyCourseList);
		gv_mycourse.setAdapter(mMyCourseAdapter);

		//根据是否有专属课程，显示或者隐藏专属课程。
		if (mMyCourseList==null || mMyCourseList.size() == 0){
			if (UserInfoMgr.getInstance().isLogin()) {
				rootView.findViewById(R.id.devider_mycourse).setVisibility(View.GONE);
				rootView.findViewById(R.id.ll_mycourse).setVisibility(View.GONE);
			}
		}else{
			rootView.findViewById(R.id.devider_mycourse).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_mycourse).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the other three lists, all courses get no placeholder padding; the grid shows exactly
	 * what UserInfoMgr holds.
	 */
	private void getAllCourse() {
		mAllCourseList.clear();
		mAllCourseList.addAll(UserInfoMgr.getInstance().getAllCourseList());
		mAllCourseAdapter.notifyDataSetChanged();
	}

	private void getAllTaskData(){
		mAllTaskList.clear();
		mAllTaskList.addAll(UserInfoMgr.getInstance().getTaskList());
		// Padding keeps at least three cells. For example, an empty cached list gets 3 - 0 = 3
		// placeholder tasks with taskId -1.
		if (mAllTaskList.size() < 3){
			mAllTaskList = addEmptyTask(mAllTaskList, 3 - mAllTaskList.size());
		}
		mAllTaskAdapter.notifyDataSetChanged();
		LogUtils.i(TAG, "AllTask\n" + UserInfoMgr.getInstance().getTaskList().toString());
	}
	private void getMyTaskData(){
		mMyTaskList.clear();
		mMyTaskList.addAll(UserInfoMgr.getInstance().getMyTaskList());
		if (mMyTaskList.size() < 3){
			mMyTaskList = addEmptyTask(mMyTaskList, 3 - mMyTaskList.size());
		}
		mMyTaskAdapter.notifyDataSetChanged();
		LogUtils.i(TAG, "myTask\n" + UserInfoMgr.getInstance().getMyTaskList().toString());

		//根据是否有关注的任务，显示或者隐藏关注的任务。
		if (mMyTaskList==null || mMyTaskList.size() == 0){
			if (UserInfoMgr.getInstance().isLogin()) {
				rootView.findViewById(R.id.devider_mytask).setVisibility(View.GONE);
				rootView.findViewById(R.id.ll_mytask).setVisibility(View.GONE);
			}
		}else{
			rootView.findViewById(R.id.devider_mytask).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_mytask).setVisibility(View.VISIBLE);
		}
	}


	/**以下是eventbus */
	public void onEventMainThread(EventBus_TaskInfo task_b) {
		task_b.getStatus();
	}
	/**
	 * A task progress event starts a fresh fetch of both task lists rather than updating a single
	 * item.
	 */
	public void onEventMainThread(EventBus_GetTaskProgress event) {
        loadTaskData();
	}
	/**
	 * A course progress event likewise refetches both course lists.
	 */
	public void onEventMainThread(EventBus_GetCourceProgress event) {
        loadCourseData();
	}
	/**
	 * Replaces any earlier loading dialog, dismissing it first if it is showing, so only one is
	 * held. The dialog can be cancelled with back but not by touching outside.
	 */
	private void showDialog(){

		if (pd_loading != null) {
			if (pd_loading.isShowing()) {
				pd_loading.dismiss();
			}
			pd_loading = null;
		}
		pd_loading = CustomProgressDialog.createDialog(mContext);
		pd_loading.setMessage("正在加载中...");
		pd_loading.setCancelable(true);
		pd_loading.setCanceledOnTouchOutside(false);
		pd_loading.show();
	}

	private void hideDialog(){
		// All four arrival flags must be true; a single arriving reply leaves the dialog up.
		if (mbGetAllCourse && mbGetMyCourse && mbGetAllTask && mbGetMyTask){
			if (pd_loading != null) {
				pd_loading.dismiss();
				pd_loading = null;
			}
		}
	}
	@Override
	public void onPause() {
		LogUtils.i(TAG, "onPause");
		super.onPause();
	}




    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is destroyed and recreated repeatedly, so EventBus registration is released
        // here rather than in onDestroy.
        EventBus.getDefault().unregister(this);

        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 与onCreate中的注册一一对应
        unRegisterNetworkReceiver();
    }
    /**
     * A static flag shared by all instances. The load methods set it when a fetch starts, and
     * onResume clears it and calls loadData to re-read the cached lists.
     */
    public static boolean isDataChange = false;
	@Override
	public void onResume() {
        LogUtils.i(TAG, "onResume");
        super.onResume();
		if (isDataChange) {
			isDataChange = false;
            loadData();
        }
		// A saved score other than null or "0" is parsed as a double and converted to a letter
		// grade; otherwise the previous letter is kept.
		String strSave = UserInfoMgr.getScore(mContext);
		if (strSave != null && !strSave.equals("0")) {
			strLeter = StringUtils.getLetterGrade(Double.parseDouble(strSave));
		}

		showUserStudyInfo();

		//如果没有登录，显示测试数据。
		if (!UserInfoMgr.getInstance().isLogin()){
			mAllTaskList.clear();
			mAllTaskList.addAll(getTaskInfoList());
			mAllTaskAdapter.notifyDataSetChanged();

			mMyTaskList.clear();
			mMyTaskList.addAll(getTaskInfoList());
			mMyTaskAdapter.notifyDataSetChanged();

			mMyCourseList.clear();
			mMyCourseList.addAll(getCourseInfoList());
			mMyCourseAdapter.notifyDataSetChanged();


			rootView.findViewById(R.id.devider_mytask).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_mytask).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.devider_mycourse).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_mycourse).setVisibility(View.VISIBLE);
		}


	}
	/**
	 * The study-info row appears only when logged in. saveFirstRunTime runs before
	 * getUserStudyTime so that the days value has a stored start time.
	 */
	private void showUserStudyInfo(){
		if (!UserInfoMgr.getInstance().isLogin()) {
			rootView.findViewById(R.id.devider1).setVisibility(View.GONE);
			rootView.findViewById(R.id.ll_studyinfo).setVisibility(View.GONE);

		} else {
			//用户登录之后才显示课程进度和最好成绩
			rootView.findViewById(R.id.devider1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_studyinfo).setVisibility(View.VISIBLE);
			tv_greatest_score.setText(strLeter);
			UserInfoMgr.getInstance().saveFirstRunTime();
			tv_study_days.setText(UserInfoMgr.getInstance().getUserStudyTime());
		}

	}

	/**
	 * Names and picture URLs are paired by index, so both arrays need the same length.
	 */
	private String[] taskNames = new String[]{"课程任务三","课程任务四", "课程任务五", };
	private String[] taskPicUrls = new String[]{
			"http://cdn.edu-app.example/upload/201512080934001218.png",
			"http://cdn.edu-app.example/upload/201512080934089369.png",
			"http://cdn.edu-app.example/upload/201512080934157390.png"};

	/**
	 * 返回测试数据列表
     */
	private ArrayList<TaskInfo> getTaskInfoList(){
		// Builds new sample TaskInfo objects with only a name and picture set on each call.
		ArrayList<TaskInfo> mTestList = new ArrayList<TaskInfo>();
		int size = taskNames.length;
		for (int i = 0; i < size; i++){
			TaskInfo info = new TaskInfo();
			info.setTaskName(taskNames[i]);
			info.setTaskPic(taskPicUrls[i]);
			mTestList.add(info);
		}
		return mTestList;
	}
	/**
	 * Builds a custom confirm/cancel dialog asking the user to log in. Confirm opens the login
	 * screen, and either button dismisses the dialog.
	 */
	private void showAlertDialog(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null, false);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView)view.findViewById(R.id.tv_positive);
		TextView tv_nagtive = (TextView)view.findViewById(R.id.tv_nagtive);

		tv_title.setText("提示");
		tv_content.setText("需要登录才可查看视频信息,请先登录！");
		tv_positive.setText("确认");
		tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
		tv_nagtive.setText("取消");
		tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));

		tv_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Activity_Login.class);
				// Tells the login screen which entry point started it, using the LogEnum key and
				// value as strings.
				intent.putExtra(LogEnum.KEY.toString(), LogEnum.TASK_DETAIL.toString());
				startActivity(intent);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		tv_nagtive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		// Any earlier dialog is dismissed before the field is overwritten, so at most one prompt
		// is shown.
		if (dialog != null){
			dialog.dismiss();
			dialog =null;
		}
		dialog = new Dialog(mContext, R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private String[] courseNames = new String[]{"雅思考试", "面试宝典", "名人演讲"};
	private String[] coursePicUrls = new String[]{
			"http://cdn.edu-app.example/upload/201512071738464699.png",
			"http://cdn.edu-app.example/upload/201512071738592537.png",
			"http://cdn.edu-app.example/upload/201512071739366035.png"};
	/**
	 * The loop bound is taskNames.length, so courseNames and coursePicUrls need at least that many
	 * entries, which is three here.
	 */
	private ArrayList<CourseInfo> getCourseInfoList(){
		ArrayList<CourseInfo> mCourseList= new ArrayList<>();
		int size = taskNames.length;
		for (int i = 0; i < size; i++){
			CourseInfo info = new CourseInfo();
			info.setTitle(courseNames[i]);
			info.setUnlockiconUrl(coursePicUrls[i]);
			mCourseList.add(info);
		}
		return mCourseList;
	}
	/**
	 * Mutates and returns the same list, so callers that reassign the field still keep the object
	 * their adapter holds.
	 */
	private ArrayList<CourseInfo> addEmptyCourse(ArrayList<CourseInfo> list, int size){
		for (int i = 0; i < size; i++){
			CourseInfo courseInfo = new CourseInfo();
			courseInfo.setId(-1);
			list.add(courseInfo);
		}
		return list;
	}
	/**
	 * Appends size placeholder tasks whose taskId is -1, the value the grid click handlers test
	 * for; a size of zero adds nothing.
	 */
	private ArrayList<TaskInfo> addEmptyTask(ArrayList<TaskInfo> list, int size){
		for (int i = 0; i < size; i++){
			TaskInfo task = new TaskInfo();
			task.setTaskId(-1L);
			list.add(task);
		}
		return list;
	}


	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new NetworkStatuReceiver();
		mContext.registerReceiver(mReceiver, filter);
	}
	/**
	 * This must run only after registerNetworkReceiver, and only once, since the same mReceiver is
	 * passed.
	 */
	private void unRegisterNetworkReceiver(){
		mContext.unregisterReceiver(mReceiver);
	}

	/**
	 * Points all four UserInfoMgr callbacks at this handler, then synchronously re-reads every
	 * cached list. It does not start any fetch, and it restores the content view over the error
	 * panel.
	 */
	private void loadData(){
		UserInfoMgr.getInstance().setMy_course_handler(handler);
		UserInfoMgr.getInstance().setAll_course_handler(handler);
		UserInfoMgr.getInstance().setAll_task_handler(handler);
		UserInfoMgr.getInstance().setMy_task_handler(handler);



		getMyCourse();
		getAllCourse();
		getAllTaskData();
		getMyTaskData();

		if (sv_content.getVisibility() == View.GONE){
			sv_content.setVisibility(View.VISIBLE);
		}
		if (error_network.getVisibility() == View.VISIBLE){
			error_network.setVisibility(View.GONE);
		}
	}
	/**
	 * Marks data as changed so the next onResume reloads. All tasks are always fetched, while my
	 * tasks are fetched only when getUserId is nonzero.
	 */
	private void loadTaskData(){
		isDataChange = true;
		long task_userid = UserInfoMgr.getInstance().getUserId();
		UserInfoMgr.getInstance().setAll_task_handler(handler);
		UserInfoMgr.getInstance().get_alltask_Thread(task_userid);
		if(task_userid != 0){
			UserInfoMgr.getInstance().setMy_task_handler(handler);
			UserInfoMgr.getInstance().get_mytask_Thread(task_userid);
		}
	}

	/**
	 * Mirrors loadTaskData for courses. The my-course fetch is skipped when getUserId returns 0.
	 */
	private void loadCourseData(){
		isDataChange = true;


		//课程数据
		UserInfoMgr.getInstance().setAll_course_handler(handler);
		UserInfoMgr.getInstance().get_allcourse_Thread();
		long userid = UserInfoMgr.getInstance().getUserId();
		if (userid != 0){
			UserInfoMgr.getInstance().setMy_course_handler(handler);
			UserInfoMgr.getInstance().get_mycourse_Thread(userid);
		}
	}

	/**
	 * Built at field initialization, before onCreate sets mContext. Each case re-reads one cached
	 * list into its grid and then calls hideDialog, which dismisses the loading dialog only when
	 * all four flags are set.
	 */
	private WeakRefHandler handler = new WeakRefHandler(mContext){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case CHANNEL_ALL_COURSE:
					getAllCourse();
					hideDialog();
					break;
				case CHANNEL_MY_COURSE:
					getMyCourse();
					hideDialog();
					break;
				case CHANNEL_ALL_TASK:
					mbGetAllTask = true;
					getAllTaskData();
					hideDialog();
					break;
				case CHANNEL_MY_TASK:
					mbGetMyTask = true;
					getMyTaskData();
					hideDialog();
					break;
			}
		}
	};
	/**
	 * Reacts to connectivity changes while the fragment exists. It toggles between the content
	 * view and the error panel and reloads data when any network is connected.
	 */
	private class NetworkStatuReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, action);
			// This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, the only action
			// added to the filter.
			if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 设备可能没有对应的网络类型，此时视为未连接
				boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
				boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
				if(!wifiConnected) {
					LogUtils.e(TAG, "wifi is unconnected!");
				} else {
					LogUtils.e(TAG, "wifi is connected!");
				}
				if(!mobConnected) {
					LogUtils.e(TAG, "mobile netword is unconnected!");
				} else {
					LogUtils.e(TAG, "mobile netword is connected!");
				}

				// The error panel is shown only when neither wifi nor mobile is connected.
				// Otherwise both fetches restart and the content view returns.
				if (!wifiConnected && !mobConnected){
					sv_content.setVisibility(View.GONE);
					error_network.setVisibility(View.VISIBLE);
				}else{
					loadCourseData();
					loadTaskData();
					if (sv_content.getVisibility() == View.GONE){
						sv_content.setVisibility(View.VISIBLE);
					}
					if (error_network.getVisibility() == View.VISIBLE){
						error_network.setVisibility(View.GONE);
					}
				}
			}
		}
	};
}
