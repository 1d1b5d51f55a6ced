/*
 * Hosts a web-based practice page for one video in a WebView and turns the answers the page
 * reports back into counts and a result dialog. The page calls
 * RunJavaScript.runOnAndroidJavaScript with a bar-separated list of per-question codes: 0 means
 * wrong, 1 means right and 2 means not answered. That method fills the shared CourseResultInfo and
 * posts a delayed finish event. When the fragment was opened from CourseStudyActivity, it also
 * updates that activity's practice flag and may show the summary dialog. Clearing a record is a
 * background HTTP call whose success goes through the handler, which reloads the page and hides
 * the clear button.
 */
package com.dalvoto.fanxi.ui.fragment.course;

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
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_practise;
import com.dalvoto.fanxi.bean.EventBus_PractiseStop;
import com.dalvoto.fanxi.bean.VideoDetail;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.ResUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <br>
 * 类描述:课程练习
 * <br>
 */
public class CoursePratics_Fragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "CoursePratics_Fragment";
	private CourseInfo mCourseInfo;
	private View rootview; 
	private WebView layout;
	private  int totleNum; //总题目数
	private  int rightNum;//答对题目数
	private  int wrongNum;//答错题目数
	private Context mContext;
	private int mIndex;
	/**
	 * A non-empty value means the fragment sits inside CourseStudyActivity, so getActivity() can
	 * be cast to it; null or "" skips every activity update.
	 */
	private String mIsFromAct;
	
	private boolean isStart = true;
	private VideoDetail mVideoDetail;
	private WeakRefHandler mHandler;
	private CourseResultInfo mCourseResultInfo;
	private Dialog dialog;
	private Button bt_clear;
	private String practiseUrl;
	public CoursePratics_Fragment(){
		
	}
	/**
	 * The page URL, the delete request and the database lookup all read mVideoDetail, so only this
	 * constructor leaves the fragment usable.
	 */
	public CoursePratics_Fragment(VideoDetail info,String isFromAct){
		mVideoDetail=info;
		mIsFromAct=isFromAct;
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		// Registered here and unregistered in onDestroy, so stop events arrive for the whole
		// fragment lifetime, not only while it is resumed.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		initWebview();
		// The page is keyed by the video's dialogue id and the current user id and is reloaded on
		// every view creation, even when the WebView is reused.
		practiseUrl="http://web.dalvoto.com/fxword/?videoid="+mVideoDetail.getDialogueId()+"&userid="+UserInfoMgr.getInstance().getUserId();
		layout.loadUrl(practiseUrl);
		return rootview;
	}
	
	private void initWebview(){
		// Guarded so that onResume does not inflate a second layout; layout becomes null again
		// only after onDestroyView or onDestroy destroys it.
		if(layout==null){
		rootview = LayoutInflater.from(mContext).inflate(R.layout.fragment_practise, null);
		/** 启动webview  */
        layout = (WebView) rootview.findViewById(R.id.webview); 
        bt_clear = (Button) rootview.findViewById(R.id.clear); 
        bt_clear.setOnClickListener(this);
        WebSettings webSettings = layout.getSettings();
        /** 设置与Js交互的权限  */
        webSettings.setJavaScriptEnabled(true);  
        // Skipping the cache makes each load and reload fetch fresh answers, which matters after a
        // record is cleared.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /** 设置允许JS弹窗  */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /** 设置与Js交互的权限  */
        layout.addJavascriptInterface(new RunJavaScript(), "myjs"); 
        layout.setDrawingCacheEnabled(false);
        layout.setDrawingCacheBackgroundColor(Color.RED);
        layout.setWebChromeClient(new WebChromeClient());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// destroy() can throw on a WebView whose window is already gone; any exception is
		// swallowed so teardown still completes.
		try {
			if (layout != null) {
				layout.destroy();
				layout=null;
				}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
 
	@Override
	public void onResume() {
		LogUtils.i(TAG, "onResume");
		super.onResume();
		// Rebuilds the WebView after onDestroyView nulled it, but only onCreateView loads the URL.
		initWebview();
	}

	
	public CourseResultInfo getResult(){
		return mCourseResultInfo;
	}
	public void setResultInfo( CourseResultInfo info){
		mCourseResultInfo=info;		
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		try{
		if(layout!=null){
			layout.destroy();
			layout=null;
		}
		}catch(Exception e){
			
		}
	}
	/**eventBus 接受练习停止的事件总线*/
	public void onEventMainThread(EventBus_PractiseStop event){
		if(layout!=null){
			isStart=true;
			// Asks the page to run its setresult() function, which is how the page is prompted to
			// report its current answers.
			layout.loadUrl("javascript:setresult()");
		}
	}
	
	/**恢复练习*/
	public void clear_practise_record(){
		// Runs on a pool thread because clearRecordTask makes a blocking network call.
		Runnable run=new Runnable() {
			
			@Override
			public void run() {
				clearRecordTask();				
			}
		};
		ThreadPoolManager.getInstance().addTask(run);
	}
	private void clearRecordTask(){
		// The delete request always sends task id 0 and is identified by user and video only.
		final long taskId=0;
		
		String url = "http://web.dalvoto.com/fxword/api.php?cmd=delRecord&user_id="+UserInfoMgr.getInstance().getUserId()+"&task_id="+taskId+"&video_id="+mVideoDetail.getDialogueId();
        final Request request = new Request.Builder().url(url).build();
        try {			
			Response response = OkHttpUtil.execute(request);
			if (response.code() == 200) { 
				LogUtils.i("deleteRecordTask-practise-OkHttpUtil", "success");
				response.body().string();
				// Message 2 is handled on the handler's thread, where it reloads the page and
				// hides the clear button; a non-200 reply changes nothing on screen.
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
		ListView listview=(ListView)view.findViewById(R.id.listview);
 		// split("|") treats the bar as a regex of two empty alternatives, so the string is cut
 		// between every character: "1|0|2" gives "1","|","0","|","2". The filter below drops the
 		// bar and empty pieces, leaving 1, 0, 2.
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
			public void invokered(CustomViewHolder holder,Integer	item, int postion) {
				// Rows are labelled with the 1-based question number in Chinese numerals; codes
				// other than 0, 1 or 2 keep the layout's default background.
				holder.setText(R.id.tv_questions, "第"+StringUtils.changeNumber2CN(postion+1)+"题");
				if(item==0){
					holder.setTextBackground(R.id.tv_results, getResources().getDrawable(R.drawable.ic_practice_wrong));
				}else if(item==1){
					holder.setTextBackground(R.id.tv_results, getResources().getDrawable(R.drawable.ic_practice_right));
				}else if(item==2){
					holder.setTextBackground(R.id.tv_results, getResources().getDrawable(R.drawable.ic_practice_undo));
				}
			}
		});
		
		TextView tv_studying=(TextView)view.findViewById(R.id.tv_studying);
		TextView tv_exit_next=(TextView)view.findViewById(R.id.tv_exit_next);
		
		tv_studying.setText("重新学习");
		tv_exit_next.setText("关闭");
		
		tv_studying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// Besides closing the dialog, retrying deletes the server record and clears the
				// activity's practice-finished flag, so a later full submission can finish it
				// again.
				clear_practise_record();
				((CourseStudyActivity)getActivity()).setCoursePracticsFinish(false);
			}
		});
		tv_exit_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		// Only one summary dialog exists at a time; an older one is dismissed before the new one
		// replaces it.
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		dialog=new Dialog(mContext,R.style.MyShareDialogStyle);
		dialog.getWindow().setContentView(view, 
				 new RelativeLayout.LayoutParams(ResUtil.dip2px(mContext,254), caculateHeight(results.size())));
		// The dialog cannot be closed by touch or the back key, so its two buttons (or
		// DismissDialog) are the only way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// The activity flag is cleared only when hosted by CourseStudyActivity; the record is
			// cleared either way.
			if(mIsFromAct!=null&&!"".equals(mIsFromAct)){
				((CourseStudyActivity)getActivity()).setCoursePracticsFinish(false);
			}
			clear_practise_record();
			break;
		default:
			break;
		}
	}
	public void DismissDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
	}
	final class CourseWebView extends WebViewClient{

	 
		@Override
		public void onPageFinished(WebView view, String url) {
			
			layout.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
			super.onPageFinished(view, url);
		}

		 
		
	}
	private int caculateHeight(int size){
		// The height grows with the number of rows up to ten, e.g. 5 rows give 50 + 42 × 5 = 260
		// dp; from 11 rows on it stays at 470 dp, matching 10 rows.
		if(size<=10){
			return ResUtil.dip2px(mContext,(50+42*size));
		}else{
			return ResUtil.dip2px(mContext,470);
		}
	}
	
	class RunJavaScript {
		  @JavascriptInterface
		  public void runOnAndroidJavaScript(final String result) {
			  	LogUtils.e(TAG,"RunJavaScript--"+result);
			  	 String[] strings=result.split("|");
			  	 // This first value counts the raw split pieces, bars included; it is replaced
			  	 // below by the number of parsed codes.
			  	 totleNum=strings.length;
			  	 rightNum=0;
	 			 wrongNum=0;
	 			int unSelected=0;
	 			List<Integer> results=new ArrayList<Integer>();
	 			for(int i=0;i<totleNum;i++){
	 				if(!"".equals(strings[i])&&!"|".equals(strings[i])){
	 					results.add(Integer.parseInt(strings[i]));
	 				}
	 			}
	 			totleNum=results.size();
	 			for(int i=0;i<totleNum;i++){
	 				if(results.get(i)==0){
	 					wrongNum++;
	 				}else if(results.get(i)==1){
	 					rightNum++;
	 				}else if(results.get(i)==2){
	 					unSelected++;
	 				}
	 			}
	 			LogUtils.e(TAG, rightNum+" "+wrongNum+" "+totleNum);

	 			// Counts are saved only when the host has attached a result object through
	 			// setResultInfo.
	 			if(mCourseResultInfo!=null){
				  	mCourseResultInfo.setPracticeNum(totleNum);
				  	mCourseResultInfo.setPracticeRight(rightNum);
				  	mCourseResultInfo.setPracticeWrong(wrongNum);
				  	mCourseResultInfo.setPractiseResult(result);
					final int total=totleNum;
					final int right=rightNum;
					final int wrong=wrongNum;
					// The finish event is posted one second later from the timer's own thread,
					// which then cancels the timer so the thread ends.
					final Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							EventBus.getDefault().post(new EventBus_Coursefinish_practise(total, right, wrong,result));
							timer.cancel();
						}
					}, 1000);
				}
			  	
			  	// All three conditions must hold: at least one question, hosted by the activity,
			  	// and every code 0 or 1. A single 2 (unanswered) skips the whole block.
			  	if(totleNum!=0){
			  		if(mIsFromAct!=null&&!"".equals(mIsFromAct)){
			  			if(totleNum==rightNum+wrongNum){
				  			CourseStudyActivity activity=(CourseStudyActivity)getActivity();
				  			// The dialog logic runs only on the first complete submission; later
				  			// ones just send message 1.
				  			if(!activity.isPracticsFinish()){
				  				activity.setCoursePracticsFinish(true);
				  				CourseResultInfo courseResultInfo=DBHelper.getInstance().getResourceVideoProgress(mVideoDetail.getResourceId());
				  				// A missing stored result is replaced by "" so the equals check
				  				// below cannot fail on null.
				  				if(courseResultInfo.getPractiseResult()==null){
					  				courseResultInfo.setPractiseResult("");
					  			}
				  				// The dialog opens only when the result differs from the stored
				  				// one and is not the all-unanswered "2|2|2|2|2". The activity must
				  				// also show page 2, with listening, watching and speaking not all
				  				// finished; the repeated page test reduces to exactly that.
				  				if(!(result.equals(courseResultInfo.getPractiseResult())||result.equals("2|2|2|2|2"))&&activity.getPageIndex()==2&&(activity.getPageIndex()!=2||!(activity.isListenenFinish()&&activity.isWatchFinish()&&activity.isSpeekFinish()))){
					  				activity.runOnUiThread(new Runnable() {
					  					@Override
					  					public void run() {
					  						showPractiseInfo(result);
					  					}
					  				});
					  			}
				  			}
				  			// Shows the clear button after any complete submission, whether or not
				  			// the dialog opened.
				  			handler.sendEmptyMessage(1);
				  			
				  		}
			  		}
			  	}
			  	
			  }
		}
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
				if(layout!=null){
					layout.reload();
				}
				if(bt_clear!=null){
					bt_clear.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		
	};
}
