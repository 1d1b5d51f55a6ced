/*
 * A practice screen inside a task or course study flow: it loads a practice web page into a
 * WebView and takes the answer string the page sends back through a JavaScript bridge. The
 * callback parses that string into per-question codes and stores the result and percentage in the
 * shared TaskprogressInfo. It tells the parent Activity's handler when every question is answered
 * and posts EventBus progress events. EventBus stop and reload events, and the clear button,
 * re-run or wipe the practice through background HTTP calls. Results post back through a local
 * handler that shows or hides the clear button and reloads the page.
 */
package com.dalvoto.fanxi.ui.fragment.task;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CustomAdapter;
import com.dalvoto.fanxi.adapter.CustomViewHolder;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.EventBus_PractiseReLoad;
import com.dalvoto.fanxi.bean.EventBus_PractiseStop;
import com.dalvoto.fanxi.bean.EventBus_TaskProgressInfo;
import com.dalvoto.fanxi.bean.TaskprogressInfo;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.TaskStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.ResUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskPratics_Fragment extends BaseFragment implements View.OnClickListener{
	private static final String TAG = "CoursePratics_Fragment";
	private Context mContext;
	private WebView layout;
	/**
	 * Stays true until the first changed answer string has been stored in the progress info; a
	 * stop event sets it back to true, so only the first changed result after each start or stop
	 * is saved.
	 */
	private boolean isStart=true;
	private Dialog dialog;
	private View rootview;
	private CourseInfo mCourseInfo;
	private Button bt_clear;
	private String practiseUrl;
	private TaskprogressInfo mTaskProgressInfo;
	private WeakRefHandler mHandler;//通知主Activity进度更新情况
	private VideoDetail mVideoDetail;
	/**
	 * These three counters are overwritten by every JavaScript callback and are read only inside
	 * it.
	 */
	private int totleNum;
	private int rightNum;
	private int wrongNum;
	/**
	 * A non-empty value routes the clear button and the callback into the CourseStudyActivity
	 * branch instead of the task progress branch.
	 */
	private String mIsFromAct;
	/**
	 * What 1 shows the clear button and what 2 hides it; both check for null because the button
	 * exists only after initWebview has run.
	 */
	private WeakRefHandler handler=new WeakRefHandler(mContext){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(bt_clear!=null){
					bt_clear.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if(bt_clear!=null){
					bt_clear.setVisibility(View.GONE);
				}
				break;
			}
		}
		
	};
	/**
	 * Compared with the application's current task index so that only the visible task's page
	 * reports completion to the parent handler.
	 */
	private int mIndex;
	
	public TaskPratics_Fragment() {
	}
	/**
	 * The no-argument constructor leaves all of these null, and onCreateView would then fail on
	 * mVideoDetail.
	 */
	public TaskPratics_Fragment(VideoDetail info ,TaskprogressInfo progressInfo,int index,WeakRefHandler handler) {
		mVideoDetail=info;
		mTaskProgressInfo=progressInfo;
		mIndex=index;
		mHandler=handler;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The EventBus registration here is matched by the unregister in onDestroy, so events
		// reach this fragment for its whole life, not only while its view exists.
		mContext=getActivity();
		EventBus.getDefault().register(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initWebview();
		// The task id and detail id are appended only when progress info exists, so course-only
		// use loads the page with just the video and user ids.
		practiseUrl="http://web.example/fxword/?videoid="+mVideoDetail.getDialogueId()+"&userid="+UserInfoMgr.getInstance().getUserId();
		if(mTaskProgressInfo!=null){
			TaskStudyActivity activity=(TaskStudyActivity)getActivity();
			practiseUrl=practiseUrl+"&taskid="+activity.getCurrentTaskId()+"&detailid="+mTaskProgressInfo.getId();
		}
		layout.loadUrl(practiseUrl);
		return rootview;
	}
	
	/**
	 * 初始练习的webview
	 */
	private void initWebview()
	{
		// Inflation happens only when no WebView is held, so the call from onResume does nothing
		// unless onDestroyView has destroyed and cleared it.
		if(layout==null){
			rootview=LayoutInflater.from(mContext).inflate(R.layout.fragment_practise, null);
			layout=(WebView) rootview.findViewById(R.id.webview);
			bt_clear=(Button) rootview.findViewById(R.id.clear);
			bt_clear.setOnClickListener(this);
			//获取WebSettings对象  
			WebSettings webSettings = layout.getSettings();
	        //启用JS，注意潜在风险
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			// The page reaches RunJavaScript as window.myjs, so the page and this class must agree
			// on the name "myjs" and the method runOnAndroidJavaScript.
			layout.addJavascriptInterface(new RunJavaScript(), "myjs");
			layout.setDrawingCacheEnabled(false);
			layout.setDrawingCacheBackgroundColor(Color.RED);
			layout.setWebChromeClient(new WebChromeClient());
		}
	} 
	
	/**
	 * The request goes through the thread pool because Android does not allow blocking network
	 * calls on the main thread.
	 */
	private void update_task_Thread()
	{
		Runnable run=new Runnable() {
			@Override
			public void run() {
				updateUserTask();
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}
	
	private void updateUserTask() {
		String url;
		url = "http://203.0.113.10:9080/fanxixuexi/rest/task/updateTask";
		// Marks the task detail identified by mTaskProgressInfo's id as updated for the current
		// user; mTaskProgressInfo must not be null here.
		RequestBody formBody = new FormEncodingBuilder().add("userId",String.valueOf(UserInfoMgr.getInstance().getUserId()))
							.add("taskDetailId",String.valueOf(mTaskProgressInfo.getId()))
							.build();
		Request request = new Request.Builder().url(url).post(formBody).addHeader("Content Type", "application/x-www-form-urlencoded").build();
		LogUtils.i("updateUserTask-listen-OkHttpUtil", formBody.toString());
		LogUtils.i("updateUserTask-listen-OkHttpUtil", request.toString());
		try {
			Response response = OkHttpUtil.execute(request);
			if(response.code()==200){
				LogUtils.i("updateUserTask-listen-OkHttpUtil", "success");
				// The body is read in full on success and closed on failure, so the connection is
				// released on both paths.
				response.body().string();
				
			}else{
				LogUtils.i("updateUserTask-listen-OkHttpUtil", "failure--");
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Setting the field to null after destroy stops onDestroy from destroying the same
            // WebView a second time.
            if (layout != null) {
                layout.destroy();
                layout = null;
            }
        } catch (Exception e) {
        }
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume(){
		LogUtils.i(TAG, "onResume");
		super.onResume();
		// Rebuilds the WebView after onDestroyView has cleared it; in the usual order onCreateView
		// has already built it and this does nothing.
		initWebview();
	}
	
	@Override
    public void onDestroy() {
		EventBus.getDefault().unregister(this);
        super.onDestroy();

        try {
            if (layout != null) {
                layout.destroy();
                layout = null;
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * 获取课程进度 
	 * @return 
	 */
	public TaskprogressInfo getTaskProgressInfo() {
		return mTaskProgressInfo;
	}
	
    /**
     * EventBus delivers this on the main thread; calling the page's setresult() makes it report
     * its answers again through runOnAndroidJavaScript, and resetting isStart lets that report be
     * stored.
     */
    public void onEventMainThread(EventBus_PractiseStop event) {
    	if(layout!=null){
    		isStart=true;
			layout.loadUrl("javascript:setresult()");
    	}
	}
    
    public void onEventMainThread(EventBus_PractiseReLoad event) {
    	clear_practise_record();
    	// A null result becomes "" so that later equals checks against the stored result do not
    	// hit null.
    	if(mTaskProgressInfo!=null&&mTaskProgressInfo.getPractiseResult()==null){
        	mTaskProgressInfo.setPractiseResult("");
        }
	}
	
	private void clear_practise_record(){
		Runnable run = new Runnable() {
			@Override
			public void run() {
				clearRecordTask();
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}
	private void clearRecordTask(){
		String url;
		// Stays 0 when there is no task progress, so in course use the server delete request
		// carries task_id=0.
		long taskId=0;
		if(mTaskProgressInfo!=null){
			TaskStudyActivity activity=(TaskStudyActivity)getActivity();
			taskId=activity.getCurrentTaskId();
		}
		url = "http://web.example/fxword/api.php?cmd=delRecord&user_id="+UserInfoMgr.getInstance().getUserId()
				+ "&task_id=" + taskId+ "&video_id=" + mVideoDetail.getDialogueId();
		Request request = new Request.Builder().url(url).build();
		try {
			Response response = OkHttpUtil.execute(request);
			if(response.code()==200){
				LogUtils.i("deleteRecordTask-practise-OkHttpUtil", "success");
				response.body().string();
				// The reload is posted to the handler because WebView calls must run on the UI
				// thread, not on the pool thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(layout!=null){
							layout.reload();
						}
					}
				});
				handler.sendEmptyMessage(2);
			}else{
				LogUtils.i("deleteRecordTask-practise-OkHttpUtil", "failure--");
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showPractiseInfo(String result){
		View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_task_practise, null);
		ListView listview=(ListView) view.findViewById(R.id.listview);
		// The pattern "|" is a regex that matches the empty string, so split breaks the text into
		// single characters; for "1|0|2" this gives "1","|","0","|","2", and the filter below
		// keeps 1, 0 and 2.
		String[] strings=result.split("|");
		int totleNum=strings.length;
		List<Integer> results=new ArrayList<Integer>();
		for(int i=0;i<totleNum;i++){
			if(!"".equals(strings[i])&&!"|".equals(strings[i])){
				results.add(Integer.parseInt(strings[i]));
			}
		}
		listview.setAdapter(new CustomAdapter<Integer>(mContext, results, R.layout.item_practise_dialog) {
			@Override
			public void invokered(CustomViewHolder holder, Integer item, int position) {
				// Questions are numbered from one, shown as a Chinese numeral.
				holder.setText(R.id.tv_questions, "第"+StringUtils.changeNumber2CN(position+1)+"题");
				// Codes 0, 1 and 2 pick the wrong, right and undone icons; any other code leaves
				// the background unset.
				if(item==0){
					holder.setTextBackground(R.id.tv_results, TaskPratics_Fragment.this.getResources().getDrawable(R.drawable.ic_practice_wrong));
				}else if(item==1){
					holder.setTextBackground(R.id.tv_results, TaskPratics_Fragment.this.getResources().getDrawable(R.drawable.ic_practice_right));
				}else if(item==2){
					holder.setTextBackground(R.id.tv_results, TaskPratics_Fragment.this.getResources().getDrawable(R.drawable.ic_practice_undo));
				}
			}
		});
		
		TextView tv_studying=(TextView) view.findViewById(R.id.tv_studying);
		TextView tv_exit_next=(TextView) view.findViewById(R.id.tv_exit_next);
		tv_studying.setText("重新学习");
		tv_exit_next.setText("关闭");
		tv_studying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				clear_practise_record();
				((CourseStudyActivity)getActivity()).setCoursePracticsFinish(false);
			}
		});
		
		tv_exit_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		});
		
		// Any dialog still open from an earlier result is dismissed first, so only one summary
		// dialog is shown at a time.
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog=new Dialog(mContext, R.style.MyShareDialogStyle);
		
		dialog.getWindow().setContentView(view,
				new RelativeLayout.LayoutParams(ResUtil.dip2px(mContext,254),ResUtil.dip2px(mContext,302)));
		// The dialog cannot be cancelled by touch or back, so it closes only through one of the
		// two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// In course use the Activity's finished flag is reset so that a later complete result
			// can show the summary again; in task use the stored result is emptied so the next
			// callback counts as a change.
			if(mIsFromAct!=null&&!"".equals(mIsFromAct)){
				((CourseStudyActivity)getActivity()).setCoursePracticsFinish(false);
			}else{
				mTaskProgressInfo.setPractiseResult("");
			}
			clear_practise_record();
			break;
		}
	}
	
	class RunJavaScript{
        
        @JavascriptInterface// 对于targetSdkVersion>=17的，这个注解是必须的
        public void runOnAndroidJavaScript(String str){
        	LogUtils.e(TAG, "RunJavaScript--"+str);
        	String[] strings=str.split("|");
        	totleNum=strings.length;
        	rightNum=0;
        	wrongNum=0;
        	int undoNum=0;
        	List<Integer> results=new ArrayList<Integer>();
        	for(int i=0;i<totleNum;i++){
    			if(!"".equals(strings[i])&&!"|".equals(strings[i])){
    				results.add(Integer.parseInt(strings[i]));
    			}
    		}
        	// totleNum is recounted from the parsed codes, since the split length also counts the
        	// "|" separators; "1|0|2" gives 5 pieces but 3 questions.
        	totleNum=results.size();
    		for(int i=0;i<totleNum;i++){
    			if(results.get(i)==0){
    				wrongNum++;
    			}else if(results.get(i)==1){
    				rightNum++;
    			}else if(results.get(i)==2){
    				undoNum++;
    			}
    		}
    		LogUtils.e(TAG, rightNum+" "+wrongNum+" "+totleNum);
    		if(totleNum!=0&&mTaskProgressInfo!=null){
				// The parent is told only when every question is right or wrong, the string
				// differs from the stored result, it is not five undone answers, and this page
				// belongs to the current task; what 3 carries the raw string under
				// "practiseResult".
				if(totleNum==rightNum+wrongNum&&!str.equals(mTaskProgressInfo.getPractiseResult())&&!str.equals("2|2|2|2|2")&&mIndex == ECApplication
						.getInstance().getmCurrentTaskIndex()){
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					Bundle bundle = new Bundle();
					bundle.putString("practiseResult", str);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					handler.sendEmptyMessage(1);
				}
    		}
    		
    		if(mTaskProgressInfo!=null){
    			// A missing result is set to "" and the count string becomes "right-wrong-total",
    			// e.g. "3-1-5".
    			if(mTaskProgressInfo.getPractiseResult()==null){
        			mTaskProgressInfo.setPractiseResult("");
					mTaskProgressInfo.setPractiseNum(rightNum+"-"+wrongNum+"-"+totleNum);
        		}
				if(!mTaskProgressInfo.getPractiseResult().equals(str)){
    					if(isStart){
    						isStart=false;
    						mTaskProgressInfo.setPractiseResult(str);
        					// Answered share in whole percent: 3 right and 1 wrong out of 5 gives
        					// (3+1)*100/5 = 80; zero questions give 0.
        					mTaskProgressInfo.setPracticePercentage(totleNum==0?0:(rightNum+wrongNum)*100/totleNum);
    					}
	        		// A changed result with every question answered marks the task detail as done
	        		// on the server, even when isStart kept the new string from being stored.
	        		if(totleNum!=0&&rightNum+wrongNum==totleNum){
	        			update_task_Thread();
	        		}
	    		}else{
	    			// An unchanged result means this practice was already done, so the clear
	    			// button is shown unless the string is five undone answers.
	    			if(!"2|2|2|2|2".equals(str)){
	    			handler.sendEmptyMessage(1);
	    			}
	    		}
	    		// The same percentage is posted on every callback with progress info, whether or
	    		// not anything changed, so listeners always get the latest value for this index
	    		// and resource.
	    		int tempPercentage=totleNum==0?0:(rightNum+wrongNum)*100/totleNum;
	    		EventBus.getDefault().post(new EventBus_TaskProgressInfo(mIndex,mVideoDetail.getResourceId(),tempPercentage));
    		}
			
    		// In course use a fully answered practice sets the Activity's finished flag once and
    		// shows the summary dialog only when the string differs from the database copy and the
    		// Activity is on page index 2.
    		if(totleNum!=0&&mIsFromAct!=null&&!"".equals(mIsFromAct)){
    			if(totleNum==rightNum+wrongNum){
    				CourseStudyActivity activity=(CourseStudyActivity) getActivity();
    				if(!activity.isPracticsFinish()){
    					activity.setCoursePracticsFinish(true);
    					CourseResultInfo courseResultInfo = DBHelper.getInstance().getResourceVideoProgress(mVideoDetail.getResourceId());
    					if(courseResultInfo.getPractiseResult()==null){
    						courseResultInfo.setPractiseResult("");
    					}
    					if(!str.equals(courseResultInfo.getPractiseResult())&&!str.equals("2|2|2|2|2")){
    						int pageIndex=activity.getPageIndex();
    						if (pageIndex==2) {
    							showPractiseInfo(str);
							}
    					}
    				}
    				handler.sendEmptyMessage(1);
        		}
    		}
        }
    }
	
	/**
	 * After each page load, calls the page's App.resize with the body's current height.
	 */
	final class CourseWebView extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			layout.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
			super.onPageFinished(view, url);
		}
	}
}
