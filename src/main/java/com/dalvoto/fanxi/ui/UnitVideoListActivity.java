/*
 * Shows the videos of one book unit in a list and reports study progress back to the server.
 * onCreate reads the unit and progress extras from the intent, builds the views, then queues a
 * pool task whose asynchronous HTTP request fetches the unit's videos. The request callback posts
 * the parsed list to the handler, which refills mVideoList and rebinds the adapter, or shows the
 * network error view. Tapping a video opens CourseStudyActivity for a result, and on return a
 * second pool task posts the finished resource id to the server. An EventBus event or the retry
 * button reloads the list the same way.
 */
package com.dalvoto.fanxi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.UnitVideoItemAdapter;
import com.dalvoto.fanxi.bean.BookUnit;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.bean.EventBus_GetCourceProgress;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UnitVideoListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UnitVideoListActivity";
    private ListView mListView;
    private UnitVideoItemAdapter mAdapter;
    private TextView mTitle;
    private TextView tv_title;
    private RelativeLayout error_network;
    private Button btn_try_netword;
    private BookUnit mUnitInfo;
    private CourseInfo mCourseInfo;

    /**
     * Progress values from the intent, both defaulting to 0; in updateVideoListStatu a completed
     * unit of 0 and a resource id of 0L each select their own branches.
     */
    private int mCompeletedUnit;
    private long mCompeleteResourceId; // 完成的课程id
    private int mBookId;
    private int mUnitLevel;
    /**
     * Shared by reference with each adapter built here, so the handler refills this same list
     * instead of replacing it, and item clicks index into it by position.
     */
    private ArrayList<VideoWithTypeBo> mVideoList = new ArrayList<>();
    /**
     * Starts empty and is set on each item click; onActivityResult falls back to it when the
     * returning activity supplies no currentPosition.
     */
    private String mOpenedResourceId = ""; // the video last opened, for the progress update

    /**
     * Only one loading dialog is kept: showProgress replaces it and hideProgress dismisses and
     * clears it.
     */
    private CustomProgressDialog pdLoad;

    /**
     * Held so showAlertDialog can dismiss an earlier dialog and the dialog's buttons can dismiss
     * the current one.
     */
    private Dialog dialog;

    /**
     * Receives results that background network work posts here and applies them to the views: what
     * 1 carries the fetched List<VideoWithTypeBo> in obj, and what 2 signals a failed or non-200
     * request.
     */
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(android.os.Message what) {
            super.handleMessage(what);
            switch (what.what) {
                case 1:
                    // Clearing and then adding keeps the same list object that the adapter and the
                    // item click listener read, instead of swapping in the callback's list.
                    mVideoList.clear();
                    mVideoList.addAll((List<VideoWithTypeBo>) what.obj);
                    // Dismisses the spinner that the retry button may have shown; hideProgress
                    // does nothing when no spinner is held.
                    hideProgress();
                    error_network.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mTitle.setText("单元详情");
                    // initView has already assigned an adapter, so this branch runs on each
                    // successful load and binds a new adapter over the refilled list.
                    if (mAdapter != null) {
                        mAdapter = null;
                        mAdapter = new UnitVideoItemAdapter(UnitVideoListActivity.this, mVideoList);
                        mListView.setAdapter(mAdapter);
                    }
                    break;
                case 2:
                    // On failure the list is hidden and the error view with its retry button is
                    // shown; the old list contents stay in mVideoList.
                    hideProgress();
                    error_network.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ECApplication.getInstance().addActivity(this);
        // Registration lets onEventMainThread receive EventBus_GetCourceProgress events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_unit_videolist);
        // initView must run before the fetch, because getUnitList reads mUnitInfo, which initView
        // takes from the intent, and the handler writes to views that initView looks up.
        initView();
        get_unit_Thread();
    }

    private void initView() {
        mUnitInfo = (BookUnit) getIntent().getSerializableExtra("unitinfo");
        // Defaults apply when extras are absent: unit level 1, book id 0, completed unit 0 and
        // completed resource 0L.
        mUnitLevel = getIntent().getIntExtra("UnitLevel", 1);
        mBookId = getIntent().getIntExtra("bookId", 0);
        mCourseInfo = (CourseInfo) getIntent().getSerializableExtra("CourseInfo");
        mCompeletedUnit = getIntent().getIntExtra("CompeletedUnit",0);
        mCompeleteResourceId = getIntent().getLongExtra("compeleteResourceId",0L);

        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("单元详情");
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list_video);
        error_network = (RelativeLayout) findViewById(R.id.error_network);
        btn_try_netword = (Button) findViewById(R.id.btn_try_network);
        btn_try_netword.setOnClickListener(this);

        // The adapter wraps mVideoList, which is still empty here and is filled once the handler
        // receives the first result.
        mAdapter = new UnitVideoItemAdapter(this, mVideoList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoWithTypeBo curInfo = mVideoList.get(position);
                // The tapped row's id is kept as text so onActivityResult can report it if
                // CourseStudyActivity returns no currentPosition.
                mOpenedResourceId = String.valueOf(curInfo.getId());
                Intent curIntent = new Intent(UnitVideoListActivity.this, CourseStudyActivity.class);
                curIntent.putExtra("isFromAct", "UnitVideoListActivity");
                curIntent.putExtra("title", curInfo.getTitle());
                curIntent.putExtra("videoid", curInfo.getId());
                curIntent.putExtra("bookId", mBookId);
                curIntent.putExtra("unitLevel", mUnitInfo.getUnitLevel());
                curIntent.putExtra("resourceId", mVideoList.get(position).getVideoId());
                // Request code 1 is the only code onActivityResult acts on, and it triggers the
                // progress update.
                startActivityForResult(curIntent,1);
            }
        });
        // This check sets only the initial view state; onCreate still starts the fetch, and a
        // failed fetch shows the same error view through the handler.
        boolean network_status = NetworkHelper.verifyConnection(UnitVideoListActivity.this);
        if (!network_status) {
            error_network.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTitle.setText("网络不可用");
        }
    }

    /**
     * Builds a one-button hint dialog from dialog_view saying the earlier videos must be finished
     * first; the cancel button is hidden, and a tap outside does not close the dialog.
     */
    private void showAlertDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null, false);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
        TextView tv_positive = (TextView)view.findViewById(R.id.tv_positive);
        TextView tv_nagtive = (TextView)view.findViewById(R.id.tv_nagtive);

        tv_title.setText("温馨提示");
        tv_content.setText("要完成前面的视频学习才可以打开新的视频！");
        tv_positive.setText("确认");
        tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
        tv_nagtive.setText("取消");
        tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));
        tv_nagtive.setVisibility(View.GONE);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        tv_nagtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Dismisses any earlier hint dialog so that at most one is open and the field refers to
        // the one being shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(this, R.style.MyShareDialogStyle);
        dialog.getWindow().setContentView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Defaults to the last tapped row id; a currentPosition extra from the returning activity
        // overrides it.
        String currentPosition = mOpenedResourceId;
        if ( null != data && data.hasExtra("currentPosition")){
            currentPosition = data.getStringExtra("currentPosition");
            LogUtils.i(TAG, "onActivityResult" + currentPosition);
        }
        switch (requestCode) {
            case 1:
                update_course_Thread(currentPosition);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name; it asks
     * UserInfoMgr to refresh all courses and the user's courses, then refetches this unit's
     * videos.
     */
    public void onEventMainThread(EventBus_GetCourceProgress event) {
        UserInfoMgr.getInstance().get_allcourse_Thread();
        UserInfoMgr.getInstance().get_mycourse_Thread(UserInfoMgr.getInstance().getUserId());
        get_unit_Thread();
    }

    /**
     * 更新单元进度
     */
    private void update_course_Thread(final String resourceId) {
        // The HTTP call below is synchronous, so it runs as a thread pool task to keep it off the
        // main thread.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                updateCourseProgress(resourceId);
            }
        };
        ThreadPoolManager.getInstance().addTask(run);
    }

    private void updateCourseProgress(String resourceId) {

        String url = "http://203.0.113.10:9080/fanxixuexi/rest/book/updateMyBook";
        // The form fields identify the user, the book and unit level of mUnitInfo, and the
        // finished resource id that was passed in.
        RequestBody formBody = new FormEncodingBuilder()
                .add("userId", String.valueOf(UserInfoMgr.getInstance().getUserId()))
                .add("bookId", String.valueOf(mUnitInfo.getBookId()))
                .add("unitLevel", String.valueOf(mUnitInfo.getUnitLevel()))
                .add("resourceId", resourceId)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("Content Type", "application/x-www-form-urlencoded")
                .build();

        try{
            // The body is read out on 200 and closed otherwise; the outcome is only logged, and
            // any exception is printed and swallowed, so nothing on screen changes here.
            Response response = OkHttpUtil.execute(request);
            if (response.code() == 200){
                LogUtils.i("OkHttpUtil", "success");
                response.body().string();
            } else {
                LogUtils.i("OkHttpUtil", "failure--");
                response.body().close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering and dropping queued messages stop event delivery and pending list updates
        // from reaching the views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 显示进度框
     */
    public void showProgress() {
        // Any existing dialog is dismissed and dropped first, so the block below runs on each call
        // and a single fresh dialog is shown.
        if (pdLoad != null) {
            if (pdLoad.isShowing()) {
                pdLoad.dismiss();
            }
            pdLoad = null;
        }

        if (pdLoad == null) {
            pdLoad = CustomProgressDialog.createDialog(UnitVideoListActivity.this);
            pdLoad.setMessage(ResUtil.getStringRES(this, R.string.my_loading));
            // The back key can cancel the spinner but a tap outside cannot; hideProgress still
            // clears the field when results arrive.
            pdLoad.setCancelable(true);
            pdLoad.setCanceledOnTouchOutside(false);
            pdLoad.show();
        }
    }

    /**
     * 隐藏进度框
     */
    public void hideProgress() {
        if (pdLoad != null) {
            pdLoad.dismiss();
            pdLoad = null;
        }
    }

    public void get_unit_Thread() {
        // Queues getUnitList on the shared thread pool; getUnitList itself enqueues an
        // asynchronous OkHttp call, so the task only builds and hands off the request.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                getUnitList();
            }
        };
        ThreadPoolManager.getInstance().addTask(run);
    }

    public void getUnitList() {
        // GET query carrying the unit's book id and unit level plus the current user id.
        String url = "http://203.0.113.10:9080/fanxixuexi/rest/resource/book/bookunit" + "?" + "bookId="
                + mUnitInfo.getBookId() + "&unitLevel=" + mUnitInfo.getUnitLevel() + "&userId=" + UserInfoMgr.getInstance().getUserId();
        Request request = new Request.Builder().url(url).build();
        // OkHttp invokes these callbacks off the main thread, so results reach the UI only as
        // handler messages.
        OkHttpUtil.enqueue(request, new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.code() == 200) {
                    String json = response.body().string();
                    Gson g = new Gson();
                    // The TypeToken keeps the generic element type, so Gson maps the JSON array
                    // into VideoWithTypeBo objects.
                    List<VideoWithTypeBo> curList = g.fromJson(json, new TypeToken<List<VideoWithTypeBo>>() {
                    }.getType());
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = curList;
                    handler.sendMessage(msg);
                } else {
                    // A non-200 response has its body closed unread and reports what 2, the same
                    // as a transport failure in onFailure.
                    response.body().close();
                    handler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.e("TAG", "获取网络数据失败");
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Sets each video's study status, using the values 0, 1 and 2, from the unit level and the
     * completed unit and resource taken from the intent, then posts what 1 to the handler.
     */
    private void updateVideoListStatu(){

        // With no completed unit, only unit level 1 gets non-zero statuses; for example, three
        // videos with the completed resource at index 1 give 1, 2, 0, and with
        // mCompeleteResourceId 0L they give 2, 0, 0.
        if (mCompeletedUnit == 0){
            int currentIndex = -1;
            int size = mVideoList.size();
            for (int i = 0; i < size; i++){
                VideoWithTypeBo curInfo = mVideoList.get(i);
                if (mUnitLevel - 1 == mCompeletedUnit ){
                    if (mCompeleteResourceId == 0L){
                        if (i == 0){
                            mVideoList.get(i).setStudyStatus(2);
                        } else {
                            mVideoList.get(i).setStudyStatus(0);
                        }
                    } else {
                        // Matching uses getId, the row id; if no row matches, currentIndex stays
                        // -1 and every video gets 1.
                        if (mVideoList.get(i).getId() == mCompeleteResourceId){
                            currentIndex = i;
                            curInfo.setStudyStatus(2);
                        } else {
                            if (currentIndex == -1){
                                curInfo.setStudyStatus(1);
                            } else {
                                curInfo.setStudyStatus(0);
                            }

                        }
                    }
                } else {
                    curInfo.setStudyStatus(0);
                }

            }
        } else {
            // Units below mCompeletedUnit mark every video 1 and units above mark every video 0;
            // for the matching unit, four videos with the completed resource at index 1 give 1, 1,
            // 2, 0, and with resource id 0L they give 2, 0, 0, 0.
            int currentIndex = -1;
            int size = mVideoList.size();
            for (int i = 0; i < size; i++) {
                VideoWithTypeBo curInfo = mVideoList.get(i);

                if (mCompeleteResourceId == 0L){
                    if (mUnitLevel < mCompeletedUnit) {
                        curInfo.setStudyStatus(1);
                    } else if (mUnitLevel == mCompeletedUnit) {
                        if (i == 0){
                            curInfo.setStudyStatus(2);
                        } else {
                            curInfo.setStudyStatus(0);
                        }
                    } else {
                        curInfo.setStudyStatus(0);
                    }
                } else {
                    if (mUnitLevel < mCompeletedUnit) {
                        curInfo.setStudyStatus(1);
                    } else if (mUnitLevel == mCompeletedUnit) {
                        if (mVideoList.get(i).getId() == mCompeleteResourceId) {
                            currentIndex = i;
                            curInfo.setStudyStatus(1);
                        } else {
                            if (currentIndex == -1) {
                                curInfo.setStudyStatus(1);
                            } else if (i == currentIndex + 1) {
                                curInfo.setStudyStatus(2);
                            } else {
                                curInfo.setStudyStatus(0);
                            }

                        }
                    } else {
                        curInfo.setStudyStatus(0);
                    }
                }

            }
        }

        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);

    }

    @Override
    public void onClick(View v) {
        // Retry shows the spinner before refetching, and the handler hides it on either outcome.
        if (v.getId() == R.id.btn_try_network) {
            showProgress();
            get_unit_Thread();
        } else if (v.getId() == R.id.tv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
