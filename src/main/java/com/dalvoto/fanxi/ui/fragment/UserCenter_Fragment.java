/*
 * Drives the user-center screen: the login header with name and avatar, the coin balance, and rows
 * that open login, share, feedback, about, records and recharge screens. Network work runs off the
 * main thread: profile fetches go through a single-thread executor, while the version check and
 * the login post go through a shared thread pool. Their results come back as integer codes sent to
 * the handler, which updates the views. EventBus events from other screens and connectivity
 * broadcasts either send those same codes or queue a new profile fetch. State is shared through
 * the "userinfo" SharedPreferences, the UserInfoMgr singleton and the mobileUserBo field. onCreate
 * must set mContext before onCreateView binds views, and onDestroy undoes what onCreate
 * registered.
 */
package com.dalvoto.fanxi.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.Bus_Update;
import com.dalvoto.fanxi.bean.EventAccout;
import com.dalvoto.fanxi.bean.EventBus_UpdateUserInfoSuccess;
import com.dalvoto.fanxi.bean.HW_Change;
import com.dalvoto.fanxi.bean.Login_Bus;
import com.dalvoto.fanxi.bean.MobileUserBo;
import com.dalvoto.fanxi.bean.StudyHistory_Bus;
import com.dalvoto.fanxi.bean.UpData_UserInfo_Item;
import com.dalvoto.fanxi.enums.LogEnum;
import com.dalvoto.fanxi.ui.AboutActivity;
import com.dalvoto.fanxi.ui.Activity_Encharge;
import com.dalvoto.fanxi.ui.Activity_FeedBack;
import com.dalvoto.fanxi.ui.Activity_Login;
import com.dalvoto.fanxi.ui.Activity_UserInfo;
import com.dalvoto.fanxi.ui.BaseFragment;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.ui.NewMain;
import com.dalvoto.fanxi.ui.OfflineActivity;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.AppTools;
import com.dalvoto.fanxi.util.CircleTransform;
import com.dalvoto.fanxi.util.Lg;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.PreferencesDB;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Many paths update the same header views: onResume, the handler cases and findViewById all write
 * textview_username, textview_adv and img_face, so the header shows whichever write ran last.
 */
public class UserCenter_Fragment extends BaseFragment {

    /**
     * A single worker thread, so queued UserInfoRunnable fetches never overlap and run in the
     * order they were submitted, whether a login, an update event or a connectivity change queued
     * them.
     */
    private ExecutorService executorService;
    private RelativeLayout layout_share, layout_feedback, layout_about, layout_record, layout_money;
    private LinearLayout layout_login;
    private TextView textview_username, textview_adv, tv_coin;
    private ImageView img_face, iv_next_userinfo, iv_updata;
    /**
     * The last name shown in the header; handler cases 2, 5 and 12, findViewById and
     * updateUserInfo each overwrite it.
     */
    private String userName = "";
    private Dialog dialog;
    private View rootView;

    private long start, end;
    /**
     * Loaded in onCreate and used as the message of the progress dialog that updateInfo shows
     * during the login post.
     */
    private String account_info = "";

    private static final String TAG = "UserCenter_Fragment";


    //定义数据成员
    private Bundle mBundle;
    /**
     * Non-null only while the login post is pending; handler cases 1 and 6 dismiss it and set it
     * back to null, so a later login starts from a clean state.
     */
    private CustomProgressDialog pd;
    /**
     * Filled as a side effect of getUserId; findViewById reads it right after calling getUserId,
     * so that call must come first.
     */
    private long userId;
    /**
     * Stays null until onCreate; almost every method here reads preferences, resources or views
     * through it.
     */
    private Context mContext;
    /**
     * Written on the executor thread by UserInfoRunnable and read on the main thread by
     * updateUserInfo for the balance; while it is null, the balance shows as 0.
     */
    private MobileUserBo mobileUserBo = null;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private NetworkStatuReceiver mReceiver;

    public UserCenter_Fragment() {
        executorService = Executors.newSingleThreadExecutor();
    }


    /**
     * Maps message codes to view changes. 1 means login succeeded (obj is the userId string), 2
     * reloads name and avatar from preferences, 3 resets the header to logged out, 4 sets the
     * avatar from a map, 5 reloads the name only, 6 means login failed, 7 re-renders from
     * UserInfoMgr, 11 sets the avatar from a URL, 12 sets the nickname, and 13 shows the update
     * mark.
     */
    private WeakRefHandler handler = new WeakRefHandler(mContext) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    /**
                     * 获取userId
                     */
                    String strUserId = (String) msg.obj;
                    // This fragment receives its own Login_Bus: tag 1 queues UserInfoRunnable, so
                    // a successful login is followed by a profile fetch. A userId that is not
                    // numeric makes parseLong throw here.
                    EventBus.getDefault().post(new Login_Bus(1, Long.parseLong(strUserId)));
                    if (pd != null) {
                        pd.dismiss();
                        pd = null;
                    }
                    // When is_hw is false, the arrow next to the name is hidden once a user is
                    // known.
                    if (!ECApplication.is_hw) {
                        iv_next_userinfo.setVisibility(View.GONE);
                    }
                    break;

                case 2: {
                    //获取昵称
                    userName = accountName();
                    textview_username.setText(userName);
                    textview_adv.setText(mContext.getResources().getString(R.string.notheexperience));
                    if (!ECApplication.is_hw) {
                        iv_next_userinfo.setVisibility(View.GONE);
                    }
                    // Reads "headPictureURL", the key updateInfo writes; an empty value falls back
                    // to the default face.
                    SharedPreferences s = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    String img_url = s.getString("headPictureURL", "");
                    if (!"".equals(img_url)) {
                        // Picasso shows user_null while loading and on error, and CircleTransform
                        // crops the face to a circle.
                        Picasso.with(mContext).load(img_url).error(R.drawable.user_null).placeholder(R.drawable.user_null).transform(new CircleTransform()).into(img_face);
                    } else {
                        img_face.setImageResource(R.drawable.user_null);
                    }
                }
                break;
                case 3: {
                    textview_username.setText(mContext.getResources().getString(R.string.click_login));
                    textview_adv.setText(mContext.getResources().getString(R.string.experience_more));
                    img_face.setImageResource(R.drawable.user_null);
                    tv_coin.setText("帐户余额");
                }
                break;
                case 4:
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> hash = (HashMap<String, Object>) msg.obj;
                    // String.valueOf turns a missing map entry into the text "null", not "", so
                    // that case passes the empty check and is handed to Picasso.
                    String img_url = String.valueOf(hash.get("headPictureURL"));
                    if (!"".equals(img_url)) {
                        Picasso.with(mContext).load(img_url).error(R.drawable.user_null).placeholder(R.drawable.user_null).transform(new CircleTransform()).into(img_face);
                    } else {
                        img_face.setImageResource(R.drawable.user_null);
                    }
                    break;
                case 5: {//更新昵称
                    //获取昵称
                    userName = accountName();
                    textview_username.setText(userName);
                    textview_adv.setText(mContext.getResources().getString(R.string.notheexperience));
                    if (!ECApplication.is_hw) {
                        iv_next_userinfo.setVisibility(View.GONE);
                    }
                }
                break;
                case 6:
                    if (pd != null) {
                        pd.dismiss();
                        pd = null;
                    }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    break;

                case 7:
                    // Code 7 comes from UserInfoRunnable once a profile with a non-zero id is
                    // held; the views are then redrawn from UserInfoMgr.
                    updateUserInfo();
                    break;
                case 11:
                    // The URL comes from an HW_Change event; an empty string shows the default
                    // face instead of loading.
                    String img_url1 = (String) msg.obj;
                    if (!"".equals(img_url1)) {
                        Picasso.with(mContext).load(img_url1).error(R.drawable.user_null).placeholder(R.drawable.user_null).transform(new CircleTransform()).into(img_face);
                    } else {
                        img_face.setImageResource(R.drawable.user_null);
                    }
                    break;
                case 12:
                    userName = (String) msg.obj;
                    // An empty nickname is treated as logged out, so the login prompt and the
                    // "experience more" text come back.
                    if ("".equals(userName)) {
                        textview_username.setText(mContext.getResources().getString(R.string.click_login));
                        textview_adv.setText(mContext.getResources().getString(R.string.experience_more));
                    } else {
                        textview_adv.setText(mContext.getResources().getString(R.string.notheexperience));
                        textview_username.setText(userName + "");

                    }
                    break;
                case 13:
                    // Code 13 comes from select_red_updata or from a Bus_Update with id 13.
                    // mIsShow is set only when the host activity is NewMain, so the mark can
                    // appear on other hosts without the flag being set.
                    iv_updata.setVisibility(View.VISIBLE);
                    // 当前处于首页时，标记版本更新已提示
                    Activity curActivity = getActivity();
                    if (curActivity instanceof NewMain) {
                        if (!mIsShow) {
                            mIsShow = true;
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Set to true once the update mark has been shown while hosted by NewMain; it is never reset
     * to false.
     */
    boolean mIsShow = false;
    /**
     * Makes the version check and the connection check run only on the first onResume of this
     * instance.
     */
    boolean isfirstOpen = true;

    /**
     * The header is redrawn from UserInfoMgr on every resume, so changes made on other screens
     * appear on return.
     */
    @Override
    public void onResume() {
        LogUtils.i(TAG, "onResume");
        super.onResume();
        updateUserInfo();
        if (isfirstOpen) {
            select_red_updata();//检查是否有新版本
            isfirstOpen = false;
            NetworkHelper.verifyConnection(mContext);
        }


    }


    /**
     * Must run where views may be touched: onResume or handler case 7. It needs rootView, so it
     * cannot run before onCreateView. With coin 12.5 the label reads "帐户余额(12.5金币)". With no
     * profile yet, String.valueOf(0f) gives "帐户余额(0.0金币)".
     */
    private void updateUserInfo() {
        // Looks up the same id that iv_next_userinfo is bound to, so it reaches the same arrow
        // view.
        ImageView curArraw = (ImageView) rootView.findViewById(R.id.iv_next_userinfo);
        if (UserInfoMgr.getInstance().isLogin()) {
            userName = accountName();
            textview_username.setText(userName);
            curArraw.setVisibility(View.GONE);
            textview_adv.setText(mContext.getResources().getString(R.string.notheexperience));
            //更新用户余额
            float coin = 0f;
            if (mobileUserBo != null) {
                coin = mobileUserBo.getCoin();
            }
            tv_coin.setText("帐户余额(" + String.valueOf(coin) + "金币)");
            // The icon comes from UserInfoMgr's stored profile rather than mobileUserBo; the cache
            // options set user_null as the default and make the image round.
            ImageLoader.getInstance().displayImage(UserInfoMgr.getInstance().getMyUserInfo().getUserIcon(), img_face, ECApplication.getCacheCicleOptions(R.drawable.user_null));

        } else {
            textview_username.setText("点击登录");
            textview_adv.setText(mContext.getResources().getString(R.string.experience_more));
            curArraw.setVisibility(View.VISIBLE);
            tv_coin.setText("帐户余额");
            img_face.setImageResource(R.drawable.user_null);
        }
    }

    /**
     * mContext has to be assigned first, because registerNetworkReceiver and the string lookup
     * below both use it. EventBus registration makes the onEventMainThread methods start receiving
     * events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        //注册广播接受者
        registerNetworkReceiver();
        account_info = mContext.getResources().getString(R.string.account_info);
        EventBus.getDefault().register(this);
    }

    /**
     * rootView is inflated only once and reused when the view is recreated. It is inflated with a
     * null parent, so it is not attached at inflate time. View binding and listeners are redone on
     * every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        start = System.currentTimeMillis();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.usercenter_activity, null);
        }
        findViewById();
        setOnClickListener();
        end = System.currentTimeMillis();
        if (UserInfoMgr.getInstance().isLogin()) {
            // A logged-in user gets a fresh profile fetch each time the view is created.
            executorService.execute(new UserInfoRunnable());
        }
        return rootView;
    }


    /**
     * Binds the views and sets the first header state from cached preferences ("account" and
     * "user_head"), before any network result arrives.
     */
    private void findViewById() {
        img_face = (ImageView) rootView.findViewById(R.id.img_face);
        //登录布局
        layout_login = (LinearLayout) rootView.findViewById(R.id.login_layout);
        //分享
        layout_share = (RelativeLayout) rootView.findViewById(R.id.share_layout);
        //反馈
        layout_feedback = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
        //关于
        layout_about = (RelativeLayout) rootView.findViewById(R.id.about_layout);
        //观看记录
        layout_record = (RelativeLayout) rootView.findViewById(R.id.record_layout);
        //用户名
        textview_username = (TextView) rootView.findViewById(R.id.textview_username);
        //体验
        textview_adv = (TextView) rootView.findViewById(R.id.tv_adv);
        //是否登录
        iv_next_userinfo = (ImageView) rootView.findViewById(R.id.iv_next_userinfo);

        //账户余额
        layout_money = (RelativeLayout) rootView.findViewById(R.id.money_layout);
        tv_coin = (TextView) rootView.findViewById(R.id.tv_coin);

        SharedPreferences sf = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String head_url = sf.getString("user_head", "");
        userName = sf.getString("account", "");

        // A stored id of 0 means no user: getUserId returns its default when "userId" is absent.
        if (getUserId() == 0) {
            textview_username.setText(mContext.getResources().getString(R.string.click_login));
            textview_adv.setText(mContext.getResources().getString(R.string.experience_more));
        } else {
            // An id without a cached name is still shown as logged out, with the default face.
            if (userName != null && !userName.equals("")) {
                textview_username.setText(userName);
                textview_adv.setText(mContext.getResources().getString(R.string.notheexperience));
                ImageLoader.getInstance().displayImage(head_url, img_face, ECApplication.getCacheCicleOptions(R.drawable.user_null));
            } else {
                //有userId但没有缓存的用户名
                textview_username.setText(mContext.getResources().getString(R.string.click_login));
                textview_adv.setText(mContext.getResources().getString(R.string.experience_more));
                img_face.setImageResource(R.drawable.user_null);
            }
        }

        //非华为渠道：未登录时显示登录箭头，已登录时隐藏
        if (!ECApplication.is_hw) {
            // Uses the userId field that getUserId set above; for example, stored id 0 shows the
            // arrow and 42 hides it.
            if (userId == 0) {
                iv_next_userinfo.setVisibility(View.VISIBLE);
            } else {
                iv_next_userinfo.setVisibility(View.GONE);
            }
        }

    }


    public void onEventMainThread(MobileUserBo user) {
    }

    public void onEventMainThread(StudyHistory_Bus bus) {
        if (bus != null) {
            int tag = bus.tag;
        }

    }

    // 登录后发送通知 在登录界面发送
    public void onEventMainThread(Login_Bus lg) {
        // Tag 1 queues a profile fetch; any other tag is ignored.
        if (lg != null) {
            int tag = lg.tag;
            switch (tag) {
                case 1:
                    executorService.execute(new UserInfoRunnable());
                    break;

                default:
                    break;
            }
        }

    }

    //EventBus 更新用户信息成功
    public void onEventMainThread(EventBus_UpdateUserInfoSuccess isUpdate) {
        // Any successful profile update queues a refetch, so the balance and icon come from the
        // server rather than local edits.
        if (isUpdate != null) {
            executorService.execute(new UserInfoRunnable());
        }

    }

    public void onEventMainThread(EventAccout nick) {
        // Sent through the handler even though this already runs on the main thread, so the view
        // change happens on a later pass of the message loop.
        Message msg = handler.obtainMessage();
        msg.what = 12;
        msg.obj = nick.getNick();
        handler.sendMessage(msg);
    }


    /**
     * Compares the newest version code saved in PreferencesDB with the installed one, as ints. For
     * example, stored 25 and installed 24 sends code 13, while equal or lower values send nothing.
     * It runs on the thread pool, and its result goes back through the handler.
     */
    private void select_red_updata() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                int version_new = PreferencesDB.getInstance().getNewVersionCode();// 获取最新版本号
                int version_now = StringUtils.getVersionName(mContext);
                if (version_new > version_now) {
                    handler.sendEmptyMessage(13);
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }

    private void setOnClickListener() {
        //启动登录界面
        layout_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Logged-out users go to the login screen; logged-in users go to their info screen
                // with LogEnum.USER_INFO as the extra.
                if (!UserInfoMgr.getInstance().isLogin()) {
                    intent = new Intent(mContext, Activity_Login.class);
                } else {
                    //跳转到用户个人信息界面
                    intent = new Intent(mContext, Activity_UserInfo.class);
                    intent.putExtra(LogEnum.KEY.toString(), LogEnum.USER_INFO.toString());
                }
                startActivity(intent);
                AppTools.setStartAnimation(getActivity());
            }
        });

        //分享内容
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesDB.getInstance().getAgreeValue();
                // Builds the share text from a string resource plus a fixed link and offers it
                // through a system chooser as text/plain.
                String content = getResources().getString(R.string.share_text) + "http://share.example/app.html";
                Intent i_share = new Intent();
                i_share.setAction(Intent.ACTION_SEND);
                i_share.putExtra(Intent.EXTRA_TEXT, content);
                i_share.setType("text/plain");
                startActivity(Intent.createChooser(i_share, getResources().getString(R.string.share_to)));
            }
        });

        //反馈
        layout_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_FeedBack.class);
                startActivity(intent);
                AppTools.setStartAnimation(getActivity());
            }
        });

        //关于翻析
        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                AppTools.setStartAnimation(getActivity());
            }
        });

        //观看记录
        layout_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OfflineActivity.class);
                startActivity(intent);
                AppTools.setStartAnimation(getActivity());
            }
        });

        layout_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked before anything else, so with no network only a toast
                // appears. Otherwise logged-in users open recharge and others open login.
                boolean network_status = NetworkHelper.verifyConnection(mContext);
                if (!network_status) {
                    Toast.makeText(mContext, getResources().getString(R.string.no_connection_tips), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = null;
                    if (UserInfoMgr.getInstance().isLogin()) {
                        intent = new Intent().setClass(mContext, Activity_Encharge.class);
                    } else {
                        intent = new Intent(mContext, Activity_Login.class);
                    }
                    startActivity(intent);
                    AppTools.setStartAnimation(getActivity());
                }
            }
        });

    }

    private void showLoginDialog() {
        // Builds a confirm dialog that asks the user to log in to see the balance. The confirm
        // button opens login with LogEnum.TASK_DETAIL as the extra and closes the dialog; the
        // cancel button only closes it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view, null, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_positive = (TextView) view.findViewById(R.id.tv_positive);
        TextView tv_nagtive = (TextView) view.findViewById(R.id.tv_nagtive);
        tv_title.setText("提示");
        tv_content.setText("需要登录才可查看余额信息,请先登录！");
        tv_positive.setText("确认");
        tv_positive.setTextColor(getResources().getColor(R.color.btn_postive));
        tv_nagtive.setText("取消");
        tv_nagtive.setTextColor(getResources().getColor(R.color.text_65));

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, Activity_Login.class);
                intent.putExtra(LogEnum.KEY.toString(), LogEnum.TASK_DETAIL.toString());
                startActivity(intent);
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }
        });

        tv_nagtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }
        });

        // Any earlier dialog is dismissed first, so the field only ever holds the one being shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(mContext, R.style.MyShareDialogStyle);
        // The content view is set on the dialog's window, full width and as tall as its content;
        // touching outside will not close it.
        dialog.getWindow().setContentView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void updateInfo(HashMap<String, Object> hash) {
        // Only acts when both "userName" and "userID" are present. "userValidStatus" must then be
        // present as an Integer, or the cast or unboxing below throws.
        if (hash != null) {
            if (hash.get("userName") != null) {
                if (hash.get("userID") != null) {
                    String userName = String.valueOf(hash.get("userName"));
                    String userID = String.valueOf(hash.get("userID"));
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("userName:" + userName);
                    buffer.append(" userID:" + userID);
                    Object object = hash.get("userValidStatus");

                    int valid_status1 = (Integer) hash.get("userValidStatus");

                    // Status 1 saves the name and avatar URL, shows the avatar through code 4,
                    // opens a progress dialog and starts the login post. Any other status only
                    // shows a toast.
                    if (valid_status1 == 1) {
                        //保存用户名、头像地址
                        SharedPreferences s = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = s.edit();
                        editor.putString("headPictureURL", String.valueOf(hash.get("headPictureURL")));
                        editor.putString("userName", userName);
                        editor.commit();
                        Message msg = handler.obtainMessage();
                        msg.obj = hash;
                        msg.what = 4;
                        handler.sendMessage(msg);
                        String accesstoken = String.valueOf(hash.get("accesstoken"));
                        Bundle bundle = new Bundle();
                        bundle.putInt("getNickName", 1);
                        // Closes any earlier progress dialog before a new one, so a second login
                        // attempt does not leave two open.
                        if (pd != null) {
                            if (pd.isShowing())
                                pd.dismiss();
                            pd = null;
                        }
                        pd = CustomProgressDialog.createDialog(mContext);
                        pd.setMessage(account_info);
                        pd.setCanceledOnTouchOutside(false);
                        pd.setCancelable(true);
                        pd.show();
                        //验证华为用户接口
                        upLoadingId_Thread(userID);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.nostatususer), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void upLoadingId_Thread(final String userid) {
        // Wraps upLoading in a pool task because a blocking HTTP call may not run on the Android
        // main thread; the result returns through the handler.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                upLoading(userid);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }

    /**
     * 华为用户登录
     */
    private void upLoading(final String userid) {
        // Posts the id as a form field. The outcome is recorded as 1 for HTTP 200 with the body
        // read, 2 for any other status, and 3 for an exception. Only a 200 counts, so a 201
        // becomes 2.
        String url = "http://203.0.113.10:9080/fanxixuexi/rest/login";
        RequestBody formBody = new FormEncodingBuilder()
                .add("huaweiId", userid)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("Content Type", "application/x-www-form-urlencoded")
                .build();

        int code = 0;
        String json = "";
        Response response = null;
        try {
            response = OkHttpUtil.execute(request);
            if (response.code() == 200) {
                json = response.body().string();
                code = 1;
            } else {
                // Closes the unused body so the connection is released on a non-200 reply.
                response.body().close();
                code = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 3;
        }

        if (code == 1) {
            try {
                // If the JSON lacks "userId" or it is not numeric, the exception is only printed
                // and no message goes to the handler.
                JSONObject obj = new JSONObject(json);
                String userId = obj.getString("userId");
                SharedPreferences s = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = s.edit();
                // Stored as a long under "userId", the key getUserId reads, so later screens see
                // the user as known.
                editor.putLong("userId", Long.valueOf(userId));
                editor.commit();
                LogUtils.e("TAG", "===》" + userId);
                //获取HuaweiId成功
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = userId;
                handler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //获取HuaweiId失败
            Message msg = handler.obtainMessage();
            msg.what = 6;
            handler.sendMessage(msg);
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LogUtils.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus and the receiver are released before the executor stops, so neither can queue
        // more fetches. shutdown still lets already queued fetches finish but rejects new ones.
        EventBus.getDefault().unregister(this);
        //反注册广播
        unRegisterNetworkReceiver();
        executorService.shutdown();
    }

    /**
     * 查询用户Id
     * @return: long
     */
    private long getUserId() {
        // Returns 0 when no id is stored. It also stores the value in the userId field, which
        // findViewById relies on.
        SharedPreferences sf = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userId = sf.getLong("userId", 0);
        return userId;
    }

    public void onEventMainThread(UpData_UserInfo_Item event) {
        // Only id 3000 matters; it makes the handler reload the name and avatar from preferences.
        if (event.getId() == 3000) {//直接用id来判断
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        }

    }


    public void onEventMainThread(Bus_Update update) {
        // Only id 13 is forwarded, as the same code the version check uses, so both paths show the
        // same mark.
        if (update.getId() == 13) {
            Message message = handler.obtainMessage();
            message.what = 13;
            handler.sendMessage(message);
        }
    }

    public void onEventMainThread(HW_Change hw_Change) {
        // Hands the new avatar URL to handler code 11, where an empty URL shows the default face.
        String img_url = hw_Change.getImg();
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.obj = img_url;
        handler.sendMessage(msg);
    }


    /**
     * 获取当前登录用户名
     *
     * @return String
     */
    private String accountName() {
        // Reads "account"; an absent key gives "", which callers treat as no name.
        SharedPreferences s = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String userName = s.getString("account", "");
        return userName;
    }


    /**
     * Registered on the activity context stored in mContext; unRegisterNetworkReceiver must use
     * that same context and receiver.
     */
    private void registerNetworkReceiver() {
        //注册网络广播接受者
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver = new NetworkStatuReceiver();
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * 反注册广播
     */
    private void unRegisterNetworkReceiver() {
        // Assumes registerNetworkReceiver ran in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * 用户网络状态接受者
     *
     * @see: 网络的变化监听
     */
    private class NetworkStatuReceiver extends BroadcastReceiver {
        /**
         * A null NetworkInfo (the device lacks that network type) counts as not connected. A fetch
         * is queued when either Wi-Fi or mobile is up: for example, Wi-Fi off and mobile on queues
         * one, while both off only logs.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE);

                // 获取手机的移动数据网络
                NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // 获取手机的wifi网络
                NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 设备可能没有对应的网络类型，此时为null
                boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
                boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
                if (!wifiConnected) {
                    LogUtils.e(TAG, "wifi is unconnected!");
                } else {
                    LogUtils.e(TAG, "wifi is connected!");
                }

                if (!mobConnected) {
                    LogUtils.e(TAG, "mobile netword is unconnected!");
                } else {
                    LogUtils.e(TAG, "mobile netword is connected!");
                }

                if (wifiConnected || mobConnected) {
                    executorService.execute(new UserInfoRunnable());//网络恢复后请求用户信息
                }
            }
        }
    }

    /**
     * 获取用个人信息
     */
    private class UserInfoRunnable implements Runnable {

        /**
         * Fetches the profile for UserInfoMgr's userId, then stores it in UserInfoMgr together
         * with its icon. Views are never touched here; success is reported as handler code 7.
         */
        @Override
        public void run() {
            String userInfoUrl = "http://203.0.113.10:9080/fanxixuexi/rest/user/userInfo?userId=" + String.valueOf(UserInfoMgr.getInstance().getUserId());
            Request request = new Request.Builder()
                    .url(userInfoUrl)
                    .build();

            try {
                Response response = OkHttpUtil.execute(request);
                Lg.e(response.toString());
                // isSuccessful accepts any 2xx status, unlike the exact 200 check in upLoading.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    LogUtils.i(TAG, json);
                    // Gson returns null for an empty body, which is why the result is checked
                    // before use.
                    mobileUserBo = new Gson().fromJson(json, MobileUserBo.class);
                    if (mobileUserBo != null) {
                        mobileUserBo.checkDate();
                        UserInfoMgr.getInstance().saveMyUserInfo(mobileUserBo);
                        UserInfoMgr.getInstance().saveUserIcon(mobileUserBo.getUserIcon());
                        LogUtils.e(TAG, "userinfo:\n" + UserInfoMgr.getInstance().getMyUserInfo().toString());
                    }
                } else {
                    Lg.e("获取数据失败");
                    // Closes the body on a failed status so the connection is released.
                    response.body().close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "获取用户信息失败: " + e);
            }
            // Runs whatever happened above: a profile kept from an earlier successful fetch still
            // sends code 7. An id of 0 counts as no user and sends nothing.
            if (mobileUserBo != null) {
                if (mobileUserBo.id != 0) {
                    handler.sendEmptyMessage(7);
                }
            }
        }
    }


}
