/*
 * Starts video playback for a BookShelf item after checking connectivity and, on cellular, the
 * stored "agreenowifi" consent. playVideo records a history row, launches the dialog detail
 * activity, queues a background upload of the play event, and saves the id through FileUtils. When
 * consent is missing on cellular, showNoWifiInfo asks first, stores the checkbox choice, then
 * calls playVideo itself. Both setPlaySDK overloads and the dialog therefore converge on the same
 * path.
 */
package com.dalvoto.fanxi.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.db.DBHelper;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Play_SDK {

    @SuppressLint("UseValueOf")
    public static void setPlaySDK(ArrayList<BookShelf> list,int position,final Context mContext,String level){
        // With no connection, only a toast is shown; nothing is recorded or launched.
        boolean  network_status= NetworkHelper.verifyConnection(mContext);
        if(!network_status){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
        }else {
            String  strAgreeNotWifi = PreferencesDB.getInstance().getAgreeNotWifi();
            // Only the exact string "cellular" triggers the consent check, and any other
            // connectivity type plays directly. For example, "cellular" with a stored "0" opens
            // the dialog, while "cellular" with "1" plays at once.
            if (NetworkHelper.getConnectivityType(mContext).equals("cellular")) {
                if (strAgreeNotWifi.equals("1"))
                {
                    // position must be a valid index into list, or get throws before anything is
                    // recorded.
                    playVideo(list.get(position),mContext, level);
                }else {
                    showNoWifiInfo(mContext, list.get(position), level);
                }
            } else {
                playVideo(list.get(position),mContext, level);
            }
        }
    }


    /**
     * playVideo passes its int video id widened to long, with -1 as courseId. REORDER_TO_FRONT
     * brings an existing instance of the activity forward instead of stacking a new one.
     */
    public static void startPlayerFromSelection(long dialogId, long courseId, Context curContext,String image_url) {
        Intent intent = new Intent(curContext,
                EcDialogDetailActivity_.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("imageurl", image_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("playerOrigin", 909091);
        curContext.startActivity(intent);
    }

    /**
     * 点击播放按钮，直接进行播放
     *
     * @param bookshelf 视频bean
     */
    @SuppressLint("UseValueOf")
    public static void setPlaySDK(BookShelf bookshelf, final Context mContext, String level) {
        // Same decision flow as the list overload, but taking the item directly.
        boolean network_status = NetworkHelper.verifyConnection(mContext);
        if (!network_status) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connection_videos), Toast.LENGTH_SHORT).show();
        } else {
            String strAgreeNotWifi = PreferencesDB.getInstance().getAgreeNotWifi();
            if (NetworkHelper.getConnectivityType(mContext).equals("cellular")) {
                if (strAgreeNotWifi.equals("1")) {
                    playVideo(bookshelf, mContext, level);
                } else {
                    showNoWifiInfo(mContext, bookshelf, level);
                }
            } else {
                playVideo(bookshelf, mContext, level);
            }
        }
    }


    public static void playVideo(final BookShelf bookshelf, final Context mContext, String level) {
        // The int video id keys the history entry and the player launch, while bookshelf.getId()
        // is what the upload and FileUtils receive.
        int video_id = bookshelf.getVideoId();
        String msginfo="";
        try {
            // If serialization throws IOException, msginfo stays "" and the history row is still
            // written.
            msginfo= StringUtils.obtoString(bookshelf);
        }catch (IOException e){}
        HistoryInfo curInfo =
                new HistoryInfo(video_id,
                        new Date(),bookshelf,msginfo,0,level);
        // History is written before startActivity, so an exception from the launch does not undo
        // it.
        DBHelper.getInstance().InsertHistory(curInfo);
        startPlayerFromSelection(video_id, -1, mContext, bookshelf.getPicUrl());

        // Runs on a pool thread because the upload waits for a network response. It reads userId
        // from the "userinfo" preferences at run time and uses 0 when none is stored.
        Runnable run_upload = new Runnable() {
            @Override
            public void run() {
                SharedPreferences userinfo =mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                long userId = userinfo.getLong("userId", 0);
                Video_Up_Load.upload_onClick(mContext, userId, bookshelf.getId());
            }
        };
        // playVideo returns without waiting for this task, and the upload outcome is never
        // reported back.
        ThreadPoolManager.getInstance().addTask(run_upload);

        String title = bookshelf.getTitle();
        if (title == null) {
            title = bookshelf.getTitle();
        }
        com.dalvoto.fanxi.api.FileUtils.save_Video_id(bookshelf.getId(),mContext,bookshelf.getSubTitle());

        String  LogdataString=
                String.format("{typeid:%s, " +
                        " title:%s, " +
                        "videoid:%d}",
                        level,
                        bookshelf.getTitle(),
                        bookshelf.getVideoId()
                );
        boolean agree=PreferencesDB.getInstance().getAgreeValue();
    }


    /**
     * 无wifi情况下提示
     */
    public static void showNoWifiInfo(final Context context,final BookShelf bookshelf, final String level) {
        // The agreement layout is reused as the no-Wi-Fi prompt. The checkbox starts checked, so
        // pressing continue without touching it stores "1", and later cellular plays skip this
        // dialog.
        View longinDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);
        LinearLayout layout = (LinearLayout) longinDialogView.findViewById(R.id.layout_content);
        final CheckBox curCheckBoxNoTip = (CheckBox) longinDialogView.findViewById(R.id.check_notip);
        TextView tv_content = (TextView) longinDialogView.findViewById(R.id.text_content);
        curCheckBoxNoTip.setChecked(true);
        tv_content.setText(context.getResources().getString(R.string.nowifi_tip));
        AlertDialog.Builder agreementDialog = new AlertDialog.Builder(context);
        agreementDialog.setTitle(ResUtil.getStringRES(context, R.string.prompt));
        agreementDialog.setView(longinDialogView);
        agreementDialog.setPositiveButton(ResUtil.getStringRES(context, R.string.nowifi_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (curCheckBoxNoTip.isChecked()) {
                    PreferencesDB.getInstance().setAgreeNotWifi("1");
                } else {
                    // Storing "0" when the box is unchecked makes the prompt appear again on the
                    // next cellular play.
                    PreferencesDB.getInstance().setAgreeNotWifi("0");
                }
                playVideo(bookshelf,context,level);
            }
        });

        // Cancel stores nothing and plays nothing; the dialog simply closes.
        agreementDialog.setNegativeButton(ResUtil.getStringRES(context, R.string.ql_cacel), new DialogInterface.OnClickListener() {
            //取消按钮事件监听
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        // The dialog is not cancelable, so back presses or outside taps do not dismiss it; only
        // the two buttons close it.
        agreementDialog.setCancelable(false);
        agreementDialog.create();
        agreementDialog.show();
    }

}
