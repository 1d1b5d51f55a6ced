/*
 * Shows the end-of-lesson feedback for one video: listen and watch percentages, practice right and
 * wrong counts, and a speaking score. It starts from the stored progress record for videoId, then
 * waits for four EventBus events (listen, watch, practice, speak). Each event overwrites its
 * fields and calls refreshUI. refreshUI asks calculateResult, which acts only once all four have
 * arrived: it dismisses the loading dialog, saves the combined record, and, when every practice
 * item is answered and every speaking item done, sends the course-progress update on a worker
 * thread and switches the screen to the finished view.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.CourseResultInfo;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_listen;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_practise;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_speak;
import com.dalvoto.fanxi.bean.EventBus_Coursefinish_watch;
import com.dalvoto.fanxi.bean.EventBus_GetCourceProgress;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.widget.DynamicWaveView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

/**
 * 完课反馈
 */
public class CourseResultActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "CourseResultActivity";
    private CustomProgressDialog pdLoad;

    private TextView tv_listennum,tv_watchnum,tv_practice_wrong,tv_practice_right,tv_speak_percent,tv_persent;
    private ImageView iv_cryface;
    private TextView tv_tips,tv_tip1,tv_tip2;

    private DynamicWaveView dwv_percentage;
    private View dwv_bg;
    private Button btnContinue;

    private String isFromAct="";
    private int unitLevel;
    private long bookId;
    private long videoId;
    /**
     * Starts at 1 so the first refreshUI has a non-zero divisor. refreshUI fills in the watch
     * percentage only when this is above 1, so the watch text stays unset until a real total
     * arrives.
     */
    public  long totleTime = 1;
    public long listenTime;
    public long watchTime;
    /**
     * Default of 1 keeps the speaking-score label untouched, because refreshUI writes it only when
     * speakNum is above 1.
     */
    public int speakNum = 1;
    /**
     * Kept as a string and parsed with Double.parseDouble, then truncated to int wherever it is
     * shown, so "87.6" displays as 87.
     */
    public String leterGrade = "0.0";
    public int speakComplete;
    public int practiceNum;
    public int practiceRight;
    public int practiceWrong;

    /**
     * Each flag is set to true by its own event handler and never reset here. calculateResult
     * waits until all four are true.
     */
    private boolean listenHasData;
    private boolean watchHasData;
    private boolean speakHasData;
    private String practiseResult= "";//答题结果，存入数据库
    private boolean practiseHasData;

    private CourseResultInfo mCourseResultInfo;
    private int mRresourceId;

    /**
     * Message code 1 re-runs refreshUI on the main thread; every other code is ignored.
     */
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshUI();
                    break;
                default:
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The dialog stays up until all four events have arrived (calculateResult) or the activity
        // is destroyed.
        showProgress();
        // Registered from onCreate to onDestroy rather than resume to pause, so events posted
        // while this screen is paused are still received.
        EventBus.getDefault().register(this);
        ECApplication.getInstance().addActivity(this);
        //获取到用于获取授权用户课程表的ID
         unitLevel = getIntent().getIntExtra("unitLevel",0);
         // The extra is read as an int and widened to long.
         bookId = getIntent().getIntExtra("bookId",0);
         videoId = getIntent().getLongExtra("videoId",0);
         mRresourceId = getIntent().getIntExtra("resourceId",0);
        LogUtils.i("CourseResultActivity", "mRresourceId:" + String.valueOf(mRresourceId));

        //获取数据库中本课程结果数据信息
        mCourseResultInfo = DBHelper.getInstance().getResourceVideoProgress(videoId);
        setContentView(R.layout.activity_course_result);
        initView();
    }


    private void initView(){
        // Can be null when the extra is absent; jump2MainAct checks for that.
        isFromAct = getIntent().getStringExtra("isFromAct");
        View view = findViewById(R.id.actionbar);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_title.setText("学习反馈");
        Button btnClose = (Button) view.findViewById(R.id.btn_right);
        btnClose.setText("关闭");
        btnClose.setBackgroundColor(Color.TRANSPARENT);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(this);

        TextView tv_back = (TextView)findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(this);

        btnContinue = (Button)findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);


        tv_listennum = (TextView)findViewById(R.id.tv_listennum);
        tv_watchnum = (TextView)findViewById(R.id.tv_watchnum);
        tv_practice_right = (TextView)findViewById(R.id.tv_practice_right);
        tv_practice_wrong = (TextView)findViewById(R.id.tv_practice_wrong);
        tv_speak_percent = (TextView)findViewById(R.id.tv_speak_percent);
        tv_persent = (TextView)findViewById(R.id.tv_score);
        tv_tips = (TextView)findViewById(R.id.tv_tips);

        iv_cryface = (ImageView)findViewById(R.id.iv_cryface);
        tv_tip1 = (TextView)findViewById(R.id.tv_tip1);
        tv_tip2 = (TextView)findViewById(R.id.tv_tip2);
        //动态View
        dwv_percentage = (DynamicWaveView)findViewById(R.id.dwv_percentage);
        dwv_bg = findViewById(R.id.v_dynamicwaveview_bg);

        // The stored record is loaded before the first refreshUI so the screen opens with saved
        // values. No event flag is set yet, so this first pass always shows the not-finished
        // layout.
        getViedeoRecord();
        refreshUI();
    }
    /*
        获取该课程最终数据
     */
    private void getViedeoRecord() {
        if(mCourseResultInfo != null) {
            totleTime = mCourseResultInfo.getTotleTime();
            listenTime = mCourseResultInfo.getListenTime();
            watchTime = mCourseResultInfo.getWatchTime();
            practiceNum = mCourseResultInfo.getPracticeNum();
            practiceRight = mCourseResultInfo.getPracticeRight();

            practiceWrong = mCourseResultInfo.getPracticeWrong();
            speakNum = mCourseResultInfo.getSpeakNum();
            speakComplete = mCourseResultInfo.getSpeakComplete();
        }
    }

    private void refreshUI(){
        /*
            监听时常
         */
        tv_listennum.setText((totleTime != 0 ? listenTime * 100 / totleTime : 0) + "%");
        //防止除数为0
        if(totleTime > 1) {
            //防止大于最大播放时长 && 有可能为0
            watchTime = watchTime >= totleTime ? totleTime : watchTime;
            // The clamp above caps the value, so watch 200 of total 180 shows 100%.
            tv_watchnum.setText(watchTime * 100 / totleTime + "%");
        }

        tv_practice_right.setText(String.valueOf(practiceRight));
        tv_practice_wrong.setText(String.valueOf(practiceWrong));

        if(speakNum > 1) {
            //防止完成数大于口语总数
            speakComplete = speakComplete >= speakNum ? speakNum : speakComplete;
            // The clamp above writes back to the field, so 7 completed of 5 becomes 5. That value
            // then equals speakNum in calculateResult's completion check.
            tv_speak_percent.setText(String.valueOf((int)Double.parseDouble(leterGrade.trim())) + "分");
        }
        // In the finished state the listen and watch labels are forced to 100% whatever was
        // computed. The wave's maximum is 100 dp converted to pixels, and its current value is the
        // truncated grade.
        if(calculateResult()){
            tv_listennum.setText("100%");
            tv_watchnum.setText("100%");
            tv_persent.setText(String.valueOf((int)Double.parseDouble(leterGrade.trim())) + "%");
            dwv_percentage.setMax_y(ResUtil.dip2px(this, 100));
            dwv_percentage.setCurrent_y((int)Double.parseDouble(leterGrade.trim()));
            dwv_percentage.setVisibility(View.VISIBLE);
            dwv_bg.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
            tv_persent.setVisibility(View.VISIBLE);
            tv_tip1.setVisibility(View.INVISIBLE);
            tv_tip2.setVisibility(View.INVISIBLE);
            iv_cryface.setVisibility(View.INVISIBLE);
            btnContinue.setText("重来");
        }else{
            tv_tip1.setVisibility(View.VISIBLE);
            tv_tip2.setVisibility(View.VISIBLE);
            iv_cryface.setVisibility(View.VISIBLE);
            tv_persent.setVisibility((View.INVISIBLE));
            dwv_percentage.setVisibility(View.INVISIBLE);
            dwv_bg.setVisibility(View.INVISIBLE);
            tv_tips.setVisibility(View.INVISIBLE);
            btnContinue.setText("继续");
        }

    }

    @Override
    public void onClick(View v) {
        // In both states the continue button just finishes this activity. The back arrow and the
        // right-hand close button both go through jump2MainAct.
        switch (v.getId()){
            case R.id.btn_continue:
                finish();
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_right:
                jump2MainAct();
                break;
            default:
                break;

        }
    }

    /**
     * 跳转到主页
     */
    private void jump2MainAct() {
        // Only two source names pick a target class. NewMain is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing NewMain, this
        // one included. This method does not call finish itself.
        if(isFromAct != null){
            Intent intent = new Intent();
            if(isFromAct.equals("UnitVideoListActivity")){
                intent.setClass(this,UnitVideoListActivity.class);
            }else if (isFromAct.equals("NewMain")){
                intent.setClass(this,NewMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling without calling super. Back therefore only navigates
        // through jump2MainAct, and does nothing when isFromAct is null.
        jump2MainAct();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Posted every time this screen leaves the foreground, so other subscribers can reload
        // course progress.
        EventBus.getDefault().post(new EventBus_GetCourceProgress());
        super.onPause();
    }
    /**
     * 销毁事件
     */
    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery to a destroyed activity. hideProgress closes the
        // dialog if not all four events arrived.
        EventBus.getDefault().unregister(this);
        hideProgress();
        super.onDestroy();
    }

    /**
     * 收听时常
     * @param event
     */
    public void onEventMainThread(EventBus_Coursefinish_listen event){
        if(event != null) {
            LogUtils.i("event-listen",event.toString());
            // The total time comes from this event and replaces the stored or default value used
            // as the percentage divisor.
            totleTime = event.getTotalTime();
            listenTime = event.getListenTime();
            // Listening is capped at the total first and then raised to the stored value if that
            // is larger. For example, total 180, event 200 becomes 180; with 240 stored it becomes
            // 240.
            listenTime = listenTime >= totleTime ? totleTime : listenTime;
            listenHasData = true;
            //取数据库记录与本次数据中的较大值
            if (mCourseResultInfo != null) {
                listenTime = mCourseResultInfo.getListenTime() > listenTime ? mCourseResultInfo.getListenTime() :listenTime;
            }
             refreshUI();
        }
    }

    /**
     * 观看时常
     * @param event
     */
    public void onEventMainThread(EventBus_Coursefinish_watch event){
        if(event != null){
            LogUtils.i("event-watch",event.toString());
            // Not clamped here; refreshUI caps it at totleTime, but only when totleTime is above
            // 1.
            watchTime = event.getWatchTime();
            watchHasData = true;

            if (mCourseResultInfo != null) {
                watchTime = mCourseResultInfo.getWatchTime() > watchTime ? mCourseResultInfo.getWatchTime() :watchTime;
            }
            refreshUI();
        }
    }

    /**
     * 练习情况
     * @param event
     */
    public void onEventMainThread(EventBus_Coursefinish_practise event){
        if(event != null){
            LogUtils.i("event-practise",event.toString());
            practiceNum = event.getPractiseNum();
            practiceRight = event.getPractiseRightNum();
            practiceWrong = event.getPractiseWrongNum();
            // Kept only to be written to the database in calculateResult.
            practiseResult = event.getPractiseResult();
            practiseHasData = true;
            refreshUI();
        }
    }

    /**
     * 练口语
     * @param event
     */
    public void onEventMainThread(EventBus_Coursefinish_speak event){
        if(event != null){
            LogUtils.i("event-speak",event.toString());

            speakNum = event.getSpeakTotalNum();
            speakComplete = event.getSpeakComleteNum();
            // refreshUI trims and parses this string, so it must be a non-null numeric text, or
            // parseDouble throws.
            leterGrade = event.getAvgGrade();
            speakHasData = true;
            refreshUI();
        }

    }

    private void showProgress() {
        // Any earlier dialog is dismissed and dropped first, so at most one is on screen. It can
        // be cancelled with back but not by touching outside.
        if (pdLoad != null) {// 关闭窗口
            if (pdLoad.isShowing()) {
                pdLoad.dismiss();
            }
            pdLoad = null;
        }
        if (pdLoad == null) {
            pdLoad = CustomProgressDialog.createDialog(this);
            pdLoad.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
            pdLoad.setCancelable(true);
            pdLoad.setCanceledOnTouchOutside(false);
            pdLoad.show();
        }
    }

    private void hideProgress() {
        // The field is nulled, so later calls do nothing.
        if (pdLoad != null) {
            pdLoad.dismiss();
            pdLoad = null;
        }
    }
    /**
     * 计算是否完课
     * @return
     */
    private boolean calculateResult(){
        //判断是否都接收到数据
        if(listenHasData && watchHasData && practiseHasData && speakHasData){
            // refreshUI runs after every event, so once all four flags are set, each later event
            // saves the record again and can send the update again.
            hideProgress();

            //存入数据库
            if(videoId != 0) {
                // Skipped when videoId is 0, the default when the extra is missing.
                DBHelper.getInstance().saveResourceVideoProgress(videoId, totleTime, listenTime, watchTime,
                        practiceNum, practiceWrong, practiceRight, speakNum, speakComplete, leterGrade, 1, practiseResult);
                LogUtils.i("CourseResultActivity", "dbhleper_keeper");
            }

            //判断，当练习全部完成了并且口语也全部完成了才是完课，答案正确与否不影响完课与否
            if(practiceRight + practiceWrong == practiceNum && practiceNum != 0 && speakComplete == speakNum && speakNum != 0){
                //更新课程表进度
                update_course_Thread();
                return true;
            }
        }
        return false;
    }



    /*
       更新个人课程表
     */
    private void update_course_Thread() {
        // The request is made with a synchronous call that returns a Response, so it is handed to
        // the thread pool to keep it off the main thread.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                updateCourseProgress();
            }
        };
        ThreadPoolManager.getInstance().addTask(run);
    }
    private void updateCourseProgress(){

        // The form's resourceId field carries videoId, not the resourceId extra read in onCreate.
        String url = "http://203.0.113.10:9080/fanxixuexi/rest/book/updateMyBook";
        LogUtils.i(TAG,"userId=" + UserInfoMgr.getInstance().getUserId() + " bookId=" + bookId + " unitLevel=" + unitLevel +
                " resourceId=" + videoId);
        //通过POST表单方式提交到后台
        RequestBody formBody = new FormEncodingBuilder()
                .add("userId", String.valueOf(UserInfoMgr.getInstance().getUserId()))
                .add("bookId", String.valueOf(bookId)).add("unitLevel", String.valueOf(unitLevel))
                .add("resourceId", String.valueOf(videoId))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("Content Type", "application/x-www-form-urlencoded")
                .build();
        try {
            Response response = OkHttpUtil.execute(request);
            // Both branches post EventBus_GetCourceProgress so listeners refresh whatever the
            // status. The body is either read or closed so the response is released.
            if (response.code() == 200) {
                LogUtils.i("OkHttpUtil", "success");
                EventBus.getDefault().post(new EventBus_GetCourceProgress());
                response.body().string();
            } else {
                LogUtils.i("OkHttpUtil", "failure--");
                EventBus.getDefault().post(new EventBus_GetCourceProgress());
                response.body().close();
            }

        } catch (Exception e) {
            // On an exception, such as a network failure, nothing is posted and the error is only
            // printed.
            e.printStackTrace();
        }
    }
}
