/*
 * Lets the user pick a school or class by typing a name, shows matching entries from the server in
 * a list, and then either hands the choice back to the caller or uploads it as a profile change.
 * The mode comes from the intent extra "type": 1 and 2 pick a school or class and return it
 * through setResult, while 3 and 4 edit the current user's school or class and post it to the
 * server. Each edit hides the shown matches and resets the chosen id. After a second with no
 * typing, a search task runs on the executor and reports back through handler message codes, where
 * the list adapter is built and item clicks set the id. A pick sets isHandPost for a second so
 * that the text it writes does not start another search.
 */
package com.dalvoto.fanxi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CustomAdapter;
import com.dalvoto.fanxi.adapter.CustomViewHolder;
import com.dalvoto.fanxi.bean.Classes;
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.bean.MobileUserBo;
import com.dalvoto.fanxi.bean.School;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.Lg;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.MyToast;
import com.google.gson.reflect.TypeToken;
import com.newrelic.com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class Activity_UpdateSchoolInfo extends BaseActivity implements OnClickListener {

    private static final String TAG = "Activity_UpdateSchoolInfo";

    /**
     * Handler message codes. Class search results use the literal code 1 instead of a named
     * constant, so no new code may take that value.
     */
    private static final int SCHOOL_NO_DATA = 99;
    private static final int SCHOOL_HAS_DATA = 100;
    private static final int SCHOOL_HAND_POST = 101;
    private static final int UPLOAD_SUCCEED = 98;
    private static final int UPLOAD_FAILED = 97;
    private Button btn_info_ensure;
    private EditText et_update_info;

    /**
     * Id of the chosen school. It starts as the user's saved school, or the intent value in mode
     * 2. In school modes every edit sets it to 0, and only a list pick or compareSchoolAuto sets
     * it again. While it is 0, confirm is blocked in modes 1 and 3.
     */
    private long schoolId = 0;
    private MobileUserBo mobileUserBo = null;
    /**
     * Chosen class id. It stays 0 until a listed class is clicked, and every edit in class modes
     * resets it to 0, which blocks confirm in modes 2 and 4.
     */
    private int classId = 0;


    private ListView lv;
    private ArrayList<School> schoolList = new ArrayList<School>();
    private CustomAdapter<School> schollsAdapter;
    /**
     * Debounce delay in milliseconds. LastTime records when the latest edit finished, so a delayed
     * check can tell whether newer input arrived after it was scheduled.
     */
    private static final long INPUT_DELAYED_TIME = 1000;
    private long LastTime = 0;

    /**
     * While true, afterTextChanged and the delayed check start no search. A pick or an empty
     * result sets it, and SCHOOL_HAND_POST or regaining focus clears it.
     */
    private boolean isHandPost = false;
    private SchoolInfoRunnable runnable = new SchoolInfoRunnable();
    /**
     * Search and upload tasks run on pooled threads; onDestroy shuts the pool down.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Mode from the intent: 1 fill school, 2 fill class, 3 edit school, 4 edit class. When the
     * extra is missing it is 0; then no switch case applies and confirm only finishes with an
     * empty result.
     */
    private int type;
    private ArrayList<Classes> classList = new ArrayList<Classes>();
    private ClassesInfoRunnable classesRunnable = new ClassesInfoRunnable();
    /**
     * Non-null only while an upload is pending. The handler dismisses it and sets it to null, so
     * uploadInfo never stacks a second dialog.
     */
    private CustomProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ECApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_updateschool_info);
        mobileUserBo = UserInfoMgr.getInstance().getMyUserInfo();
        type = this.getIntent().getIntExtra("type", 0);
        // Read before findViewById, which overwrites it in mode 2.
        schoolId = mobileUserBo.schoolId;
        findViewById();
        LogUtils.i(TAG, mobileUserBo.toString());
    }

    private void findViewById() {
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        et_update_info = (EditText) findViewById(R.id.et_update_info);
        lv = (ListView) findViewById(R.id.lv);
        // Attached before the switch below, so the setText calls in modes 3 and 4 fire the
        // watcher. The prefilled name zeroes the id and may schedule a search, so the user must
        // pick again before confirming.
        initEditTextListerner(et_update_info);
        // The length filter replaces every filter already set on the field.
        setMaxLength(et_update_info, 20);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        switch (type) {
            case 1:
                tv_title.setText("填写学校");
                et_update_info.setHint("请输入学校");
                et_update_info.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                tv_title.setText("填写班级");
                et_update_info.setHint("请输入班级");
                et_update_info.setInputType(InputType.TYPE_CLASS_TEXT);
                // Precondition for mode 2: the intent must carry "schoolId" as a decimal string,
                // or Long.parseLong throws. This id limits the class search.
                schoolId = Long.parseLong(this.getIntent().getStringExtra("schoolId"));
                break;
            case 3:
                tv_title.setText("修改学校");
                et_update_info.setHint("请输入学校");
                et_update_info.setText(mobileUserBo.schoolName);
                et_update_info.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 4:
                tv_title.setText("修改班级");
                et_update_info.setHint("请输入班级");
                et_update_info.setText(mobileUserBo.className);
                et_update_info.setInputType(InputType.TYPE_CLASS_TEXT);
            default:
                break;
        }
        AppTools.showSoftInput(et_update_info, this);
        btn_info_ensure = (Button) findViewById(R.id.btn_info_ensure);
        btn_info_ensure.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        et_update_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard acts like the confirm button. Returning false leaves the
                // editor's own Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppTools.hideSoftInput(Activity_UpdateSchoolInfo.this);
                    btn_info_ensure.performClick();
                }
                return false;
            }
        });

    }

    private void uploadInfo() {
        // Mode 3 writes the school name and id into the shared user object. Otherwise (only mode 4
        // reaches here) it writes the class name. Both changes happen in memory before the server
        // answers.
        if (type == 3) {
            mobileUserBo.schoolName = et_update_info.getText().toString().trim();
            mobileUserBo.schoolId = schoolId;
        } else {
            mobileUserBo.className = et_update_info.getText().toString().trim();
        }
        // The dialog can be cancelled with back but not by an outside touch. Cancelling does not
        // stop the task already submitted.
        if (pd == null) {
            pd = CustomProgressDialog.createDialog(this);
            pd.setMessage("正在发送数据...");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        executorService.execute(new UpdateUserInfoRunnable());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_info_ensure:
                // Checks run in order: empty text, then a chosen id for the mode, then upload for
                // the edit modes, and otherwise return the choice to the caller. In modes 2 and 4
                // with classId 0, only the toast shows.
                String strInput = et_update_info.getText().toString().trim();
                if (TextUtils.isEmpty(strInput)) {
                    MyToast.showShortToast(this, "输入不能为空");
                    return;
                } else if ((type == 1 || type == 3) && schoolId == 0) {
                    MyToast.showShortToast(this, "请重新选择一个学校");
                    return;
                } else if ((type == 2 || type == 4) && classId == 0) {
                    MyToast.showShortToast(this, "请选择一个班级");
                } else if (type == 3 || type == 4) {
                    uploadInfo();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void setMaxLength(EditText et, int maxLength) {
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        et.setFilters(filters);
    }

    /**
     * 对文本输入框事件监听
     **/
    private void initEditTextListerner(final EditText editText) {
        // The watchers are attached only when the EditText sits directly in a FrameLayout, whose
        // child at index 1 serves as the clear button. Otherwise there is no search, no id reset
        // and no clear button.
        ViewParent parent = editText.getParent();
        if (parent instanceof FrameLayout) {
            final View clearBtn = ((FrameLayout) parent).getChildAt(1);
            editText.addTextChangedListener(new TextWatcher() {
                // Keeps the latest text from onTextChanged for use in afterTextChanged.
                CharSequence afterS = "";

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change hides the results and resets the id for the mode, so an id
                    // chosen earlier cannot outlive an edit.
                    clearSerachResult();
                    afterS = s;
                    if (type == 1 || type == 3)
                        schoolId = 0;
                    else
                        classId = 0;
                    if (s != null && s.toString().length() != 0)
                        clearBtn.setVisibility(View.VISIBLE);
                    else
                        clearBtn.setVisibility(View.GONE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    clearSerachResult();
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    LogUtils.e(TAG, "afterTextChanged");
                    // A search is scheduled only outside the pick window, with a reachable
                    // network, and for text that is not blank after trimming.
                    if (!isHandPost) {
                        boolean network_status = NetworkHelper.verifyConnection(Activity_UpdateSchoolInfo.this);
                        if (network_status) {
                            // Each edit moves LastTime forward, so only the final edit of a burst
                            // passes the delayed check.
                            LastTime = System.currentTimeMillis();
                            afterS = afterS.toString().trim();
                            if (afterS != null && afterS.length() != 0 && !isHandPost) {
                                // Search only once the input has been idle for the delay
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Example: an edit at t=0 and another at t=400 ms. The
                                        // first check, at 1000 ms, sees 1000-400=600 and returns.
                                        // The second, at 1400 ms, sees 1000 and searches.
                                        if (System.currentTimeMillis() - LastTime < INPUT_DELAYED_TIME || isHandPost)
                                            return;
                                        // isFinishing skips checks that fire after the activity
                                        // has started to finish.
                                        if (executorService != null && !isFinishing()) {
                                            if (type == 1 || type == 3) {
                                                executorService.execute(runnable);
                                            } else if (type == 2 || type == 4) {
                                                executorService.execute(classesRunnable);
                                            }
                                        }
                                    }
                                }, INPUT_DELAYED_TIME);
                            }
                        }
                    }

                }

            });
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        clearBtn.setVisibility(View.GONE);
                    } else {
                        // Regaining focus ends the pick window early so that the next edit can
                        // search again.
                        isHandPost = false;
                        if (!TextUtils.isEmpty(editText.getText())) {
                            clearBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            clearBtn.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Clearing the text fires the watcher, which also hides the results and resets
                    // the id.
                    editText.setText("");
                    clearBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        runnable = null;
        if (executorService != null) {
            // shutdown refuses new tasks but does not interrupt tasks already running.
            executorService.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Mode 1 returns the name only when a school id is set, so the caller gets both values or
        // an empty name with id 0. Mode 2 sends name and classId even when the id is 0. Other
        // modes send no extras, and every mode uses result code 0.
        if (type == 1) {
            // A typed text that exactly equals a name in the current results adopts that school's
            // id, even without a click.
            compareSchoolAuto();
            String str = et_update_info.getText().toString().trim();
            if (schoolId == 0)
                str = "";
            intent.putExtra("schoolName", str);
            intent.putExtra("schoolId", schoolId);
        } else if (type == 2) {
            intent.putExtra("className", et_update_info.getText().toString().trim());
            intent.putExtra("classId", classId);
        }
        this.setResult(0, intent);
        this.finish();
        AppTools.setFinishAnimation(this);
    }

    /**
     * Only schoolList is emptied. classList keeps its entries, but the hidden list view no longer
     * shows them.
     */
    private void clearSerachResult() {
        if (lv.getVisibility() == View.VISIBLE)
            lv.setVisibility(View.GONE);
        if (schoolList != null && schoolList.size() != 0) {
            schoolList.clear();
            if (schollsAdapter != null)
                schollsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When names repeat, the last matching entry wins. With no match, schoolId stays as it was.
     */
    private void compareSchoolAuto() {
        String inputStr = et_update_info.getText().toString().trim();
        if (inputStr == null || "".equals(inputStr) || schoolList == null || schoolList.size() == 0)
            return;
        int size = schoolList.size();
        for (int i = 0; i < size; i++) {
            if (inputStr.equals(schoolList.get(i).getName())) {
                schoolId = schoolList.get(i).getId();
            }
        }
    }

    /**
     * Receives results from the worker threads, so the list, the dialog and the ids are updated on
     * this handler's thread.
     */
    private WeakRefHandler handler = new WeakRefHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCHOOL_HAS_DATA:
                    // Replaces schoolList with the worker's list, which clearSerachResult and
                    // compareSchoolAuto then use. A null or empty list leaves the view hidden.
                    schoolList = (ArrayList<School>) msg.obj;
                    if (schoolList == null || schoolList.size() == 0)
                        break;
                    // A new adapter for each result set, bound to that schoolList instance.
                    schollsAdapter = new CustomAdapter<School>(Activity_UpdateSchoolInfo.this, schoolList,
                            R.layout.item_school_name) {
                        @Override
                        public void invokered(CustomViewHolder holder, School item, int position) {
                            holder.setText(R.id.tv_name, item.getName());
                            holder.setVisible(R.id.tv_name, View.VISIBLE);
                        }
                    };
                    lv.setVisibility(View.VISIBLE);
                    lv.setAdapter(schollsAdapter);
                    lv.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (schoolList == null || schoolList.isEmpty())
                                return;
                            School s = schoolList.get(position);
                            // setText fires the watcher, which sets schoolId to 0, so the id must
                            // be assigned after it. isHandPost then makes the delayed search check
                            // return, and SCHOOL_HAND_POST clears it a second later.
                            et_update_info.setText(s.getName());
                            schoolId = s.getId();
                            isHandPost = true;
                            handler.sendEmptyMessageDelayed(SCHOOL_HAND_POST, 1000);
                        }
                    });
                    break;
                case SCHOOL_HAND_POST:
                    isHandPost = false;
                    break;
                case SCHOOL_NO_DATA:
                    // An empty result blocks searches for one second, the same window as a pick.
                    isHandPost = true;
                    handler.sendEmptyMessageDelayed(SCHOOL_HAND_POST, 1000);
                    break;
                case 1:
                    // Class results arrive under code 1 and use the same list view and row layout
                    // as schools.
                    classList = (ArrayList<Classes>) msg.obj;
                    if (classList == null || classList.size() == 0)
                        break;
                    CustomAdapter<Classes> adapter = new CustomAdapter<Classes>(Activity_UpdateSchoolInfo.this,
                            classList, R.layout.item_school_name) {
                        @Override
                        public void invokered(CustomViewHolder holder, Classes item, int position) {
                            holder.setText(R.id.tv_name, item.getClassName());
                            holder.setVisible(R.id.tv_name, View.VISIBLE);
                        }
                    };
                    lv.setVisibility(View.VISIBLE);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (classList == null || classList.isEmpty())
                                return;
                            Classes s = classList.get(position);
                            // As with schools, classId is set after setText because the watcher
                            // resets it to 0.
                            et_update_info.setText(s.className);
                            classId = classList.get(position).getId();
                            isHandPost = true;
                            handler.sendEmptyMessageDelayed(SCHOOL_HAND_POST, 1000);
                        }
                    });
                    break;
                case UPLOAD_FAILED:
                    // The dialog field is set to null so that a later upload can show a new one.
                    if (pd != null) {
                        pd.dismiss();
                        pd = null;
                    }
                    MyToast.showShortToast(Activity_UpdateSchoolInfo.this, "修改失败");
                    break;
                case UPLOAD_SUCCEED:
                    if (pd != null) {
                        pd.dismiss();
                        pd = null;
                    }
                    MyToast.showShortToast(Activity_UpdateSchoolInfo.this, "修改成功");
                    // Posts the update event before leaving. In modes 3 and 4, onBackPressed adds
                    // no extras, sets result code 0 and finishes.
                    EventBus.getDefault().post(new EventBus_UpdateUserInfoSuccess());
                    AppTools.hideSoftInput(Activity_UpdateSchoolInfo.this);
                    onBackPressed();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up schools whose name matches the trimmed input. Timeouts are 2 s to connect and 5 s
     * to read, and the one-argument URLEncoder.encode uses the platform default charset.
     */
    private class SchoolInfoRunnable implements Runnable {

        @Override
        public void run() {
            ArrayList<School> result = null;
            BufferedReader reader = null;
            String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/getSchool?name=" + URLEncoder.encode(et_update_info.getText().toString().trim());
            HttpURLConnection connection = null;
            try {
                URL path = new URL(url);
                connection = (HttpURLConnection) path.openConnection();
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(2000);
                connection.connect();
                LogUtils.i(TAG, "url\n" + url);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    LogUtils.i(TAG, "获取数据成功");
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            "utf-8"));
                    // Only the first line is read, so the server must send the whole JSON array of
                    // School on one line.
                    String str = reader.readLine();
                    LogUtils.i(TAG, str);
                    TypeToken<ArrayList<School>> typeToken = new TypeToken<ArrayList<School>>() {
                    };
                    Gson gson = new Gson();
                    result = gson.fromJson(str, typeToken.getType());
                } else {
                    LogUtils.i(TAG, "获取数据失败");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                connection.disconnect();
            }
            if (result == null) {
                result = new ArrayList<School>();
                result.add(new School(1, "北京大学", "中国顶尖大学\r\n"));
                result.add(new School(2, "清华大学", "中国一流大学\r\n"));
                result.add(new School(3, "上海交通大学", "中国一流大学"));
                result.add(new School(4, "复旦大学", "中国211重点大学"));
                result.add(new School(5, "深圳大学", "经济开发区大学"));
            } else {
                LogUtils.i(TAG, result.toString());
            }
            // An empty array from the server leads to SCHOOL_NO_DATA, which blocks searches for a
            // second.
            if (result == null || result.isEmpty()) {
                handler.sendEmptyMessage(SCHOOL_NO_DATA);
            } else {
                handler.sendMessage(handler.obtainMessage(SCHOOL_HAS_DATA, result));
            }
        }

    }


    /**
     * Looks up classes by name within one school: the intent's school in mode 2, and the user's
     * saved school otherwise.
     */
    private class ClassesInfoRunnable implements Runnable {

        @Override
        public void run() {
            ArrayList<Classes> result = null;
            long tempSchoolId;
            if (type == 2) {
                tempSchoolId = schoolId;
            } else {
                tempSchoolId = mobileUserBo.schoolId;
            }
            String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/classInfo?schoolId=" + tempSchoolId + "&className=" + URLEncoder.encode(et_update_info.getText().toString().trim());
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            LogUtils.i(TAG, "url\n" + url);
            try {
                URL path = new URL(url);
                connection = (HttpURLConnection) path.openConnection();
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(2000);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    LogUtils.i(TAG, "获取数据成功");
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            "utf-8"));
                    String str = reader.readLine();
                    LogUtils.i(TAG, str);
                    TypeToken<ArrayList<Classes>> typeToken = new TypeToken<ArrayList<Classes>>() {
                    };
                    Gson gson = new Gson();
                    result = gson.fromJson(str, typeToken.getType());
                } else {
                    LogUtils.i(TAG, "获取数据失败");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                connection.disconnect();
            }
            if (result != null) {
                LogUtils.i(TAG, result.toString());
            }
            // A failed request and an empty list both send SCHOOL_NO_DATA, the same code the
            // school search uses.
            if (result != null && !result.isEmpty()) {
                handler.sendMessage(handler.obtainMessage(1, result));
            } else {
                handler.sendEmptyMessage(SCHOOL_NO_DATA);
            }
        }

    }

    /**
     * Posts the profile change as a form. Mode 3 sends the chosen school with class 0. Other modes
     * send the user's saved school with the chosen classId.
     */
    private class UpdateUserInfoRunnable implements Runnable {

        @Override
        public void run() {
            String url = "http://203.0.113.10:9080/fanxixuexi/rest/user/resetuserInfo";
            RequestBody formBody = new FormEncodingBuilder().add("userId", mobileUserBo.id + "").
                    add("schoolId", type == 3 ? String.valueOf(schoolId) : String.valueOf(mobileUserBo.schoolId)).
                    add("classId", type == 3 ? String.valueOf(0) : String.valueOf(classId)).
                    build();
            Request request = new Request.Builder().url(url).
                    post(formBody).
                    addHeader("Content Type", "application/x-www-form-urlencoded").
                    build();
            LogUtils.i(TAG, "UpdateUserInfoRunnable-url\n" + url);
            try {
                Response response = OkHttpUtil.execute(request);
                // On success the body is read as a string, the chosen schoolId is copied into the
                // user object, and the object is saved before the handler is told. A non-success
                // status closes the body, and any exception, including one while reading the body,
                // reports failure.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    mobileUserBo.schoolId = schoolId;
                    UserInfoMgr.getInstance().saveMyUserInfo(mobileUserBo);
                    handler.sendEmptyMessage(UPLOAD_SUCCEED);
                    Lg.e(json);
                } else {
                    response.body().close();
                    Lg.e("获取数据失败");
                    handler.sendEmptyMessage(UPLOAD_FAILED);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(UPLOAD_FAILED);
            }
        }

    }
}
