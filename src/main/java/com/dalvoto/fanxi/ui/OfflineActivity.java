/*
 * Shows the user's stored history records in a paged list and lets them open or delete them.
 * Records come from DBHelper: initHistoryList loads the first page, and onLoadMore appends later
 * pages. A tap opens playback, while a long press or the delete button switches into edit mode. In
 * edit mode the adapter's isSelected map, keyed by list index, tracks which rows are checked, and
 * refreshDelBtnStatus keeps the delete button, the select-all/select-none toggles and the count
 * badge in step with that map. Leaving edit mode, through the return button, the back key or a
 * finished delete, goes through clickReturn.
 */
package com.dalvoto.fanxi.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.HistoryItemAdapter;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.broadCastReceiver.MessageReceiver;
import com.dalvoto.fanxi.broadCastReceiver.OnMyReceive;
import com.dalvoto.fanxi.db.DBHelper;
import com.dalvoto.fanxi.util.Play_SDK;
import com.dalvoto.fanxi.util.ResUtil;
import com.dalvoto.fanxi.view.XListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OfflineActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemLongClickListener, OnMyReceive {
    private HistoryItemAdapter mHistoryAdapter;
    /**
     * Backing list for mHistoryAdapter; it is changed only in place and each change is followed by
     * refreshMap and/or notifyDataSetChanged, so row indices match isSelected keys.
     */
    private ArrayList<HistoryInfo> mCurVideoList = new ArrayList<HistoryInfo>();
    private XListView mListView;
    /**
     * Index of the last page fetched; reset to 0 by initHistoryList and incremented by each
     * onLoadMore.
     */
    private int curPage = 0;
    private RelativeLayout layout_title;
    private TextView tv_title;

    private Button btn_return;
    private TextView iv_del;
    private TextView iv_seleteall;
    private TextView iv_seletenoall;
    private LinearLayout layout_del;
    private LinearLayout layout_seleteall;
    private LinearLayout layout_seletenoall;
    private LinearLayout layout_null;
    private TextView tv_num;
    /**
     * True while rows show checkboxes; mirrored into mHistoryAdapter.bEditing every time it
     * changes.
     */
    private boolean mbEditing = false;
    private boolean mbSelectAll = false;
    /**
     * Set after a row is tapped to play it, so that onResume reloads the list once the user comes
     * back.
     */
    private boolean mbNeedFresh;

    private MessageReceiver mMessageReceiver;

    private Menu mMenu;

    private Method mSetStartIconMethod;
    private Drawable backgroundDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application object before the layout is inflated.
        ECApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_offline);
        backgroundDrawable = this.getResources().getDrawable(R.drawable.ico_close);

        // Resets the edit-mode flags and hides both select toggles, but unlike clickReturn it
        // leaves the selection map and the count badge as they are.
        mReturnListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturn(false);

                iv_del.setEnabled(true);
                mbEditing = false;
                mHistoryAdapter.bEditing = false;
                layout_seleteall.setVisibility(View.GONE);
                layout_seletenoall.setVisibility(View.GONE);

                mHistoryAdapter.notifyDataSetChanged();
            }
        };
        // Looks up an optional vendor action-bar extension class and its setStartIcon method by
        // name; if either is absent, the exception is printed and mSetStartIconMethod stays null.
        try {
            Class<?> actionBarEx = Class.forName("com.huawei.android.app.ActionBarEx");
            try {
                mSetStartIconMethod = actionBarEx.getMethod("setStartIcon",
                        android.app.ActionBar.class, boolean.class,
                        Drawable.class, View.OnClickListener.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // init must run before initHistoryList, because initHistoryList uses mHistoryAdapter,
        // iv_del and the layouts that init creates.
        init();

        initHistoryList();
    }

    @Override
    public void onDestroy() {
        //注销广播
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();

    }

    private void showReturn(boolean bShow) {
        if (bShow) {
            btn_return.setVisibility(View.VISIBLE);
        } else {
            btn_return.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading is skipped during edit mode so that the current selection is not lost;
        // mbNeedFresh stays set and takes effect on a later resume.
        if (!mbEditing) {
            if (mbNeedFresh) {
                mbNeedFresh = false;
                initHistoryList();
            }
        }
    }

    /**
     * Rebuilds the list from page 0, then shows the empty-state layout and disables delete when
     * the database returned no rows.
     */
    private void initHistoryList() {
        mCurVideoList.clear();
        curPage = 0;
        ArrayList<HistoryInfo> tempList = (ArrayList<HistoryInfo>) DBHelper.getInstance().getHistoryList(0, 0);

        mCurVideoList.addAll(tempList);
        // The selection map is rebuilt after the list is refilled so that its keys cover the new
        // rows.
        mHistoryAdapter.refreshMap();
        mHistoryAdapter.notifyDataSetChanged();
        if (mCurVideoList.size() == 0) {
            iv_del.setEnabled(false);
            layout_del.setVisibility(View.GONE);
            layout_null.setVisibility(View.VISIBLE);
        } else {
            iv_del.setEnabled(true);
            layout_null.setVisibility(View.GONE);
        }
    }

    private void initReceiver() {

        final String[] actions = {"com.meilian.action.message.refreshhistory"};

        // 注册广播
        if (mMessageReceiver == null) {
            // Listens only for the history-refresh action; the onReceive callback comes back to
            // this activity.
            mMessageReceiver = new MessageReceiver
                    (
                            OfflineActivity.this, 200
                            , actions
                    );

            mMessageReceiver.register(OfflineActivity.this);
        }
    }

    private void init() {

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(ResUtil.getStringRES(this, R.string.tabspec_offline));

        mbNeedFresh = false;
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ViewGroup v = new LinearLayout(this);
        // The custom title bar is inflated against a throwaway LinearLayout with attachToRoot
        // false, so layout params resolve without attaching the view there; it is then installed
        // with MATCH_PARENT params.
        layout_title = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_record_title, v, false);
        tv_title = (TextView) layout_title.findViewById(R.id.titletextview);
        tv_num = (TextView) layout_title.findViewById(R.id.tv_num);
        btn_return = (Button) layout_title.findViewById(R.id.btn_return);
        btn_return.setOnClickListener(this);
        tv_title.setText(ResUtil.getStringRES(this, R.string.tabspec_offline));
        tv_num.setVisibility(View.GONE);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(layout_title, layoutParams);

        iv_del = (TextView) findViewById(R.id.iv_del);
        // getIdentifier returns 0 when the named theme resource is absent; only in that case is
        // the delete button given 3 px of vertical padding.
        if (getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null) == 0) {
            iv_del.setPadding(0, 3, 0, 3);
        }
        iv_seleteall = (TextView) findViewById(R.id.iv_seleteall);
        iv_seletenoall = (TextView) findViewById(R.id.iv_seletenoall);


        layout_del = (LinearLayout) findViewById(R.id.layout_del);
        layout_seleteall = (LinearLayout) findViewById(R.id.layout_seleteall);
        layout_seletenoall = (LinearLayout) findViewById(R.id.layout_seletenoall);
        layout_null = (LinearLayout) findViewById(R.id.layout_null);
        mHistoryAdapter = new HistoryItemAdapter(OfflineActivity.this, mCurVideoList);


        mListView = (XListView) findViewById(R.id.list_history);
        // Paging is driven only from the bottom: load-more is on and pull-to-refresh is off, so
        // onRefresh just closes the header.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mHistoryAdapter);
        mListView.setXListViewListener(this);
        mListView.setOnItemLongClickListener(this);

        iv_del.setOnClickListener(this);
        iv_seleteall.setOnClickListener(this);
        iv_seletenoall.setOnClickListener(this);

        initReceiver();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps use position - 1 as the list index because the XListView header occupies
                // row 0, matching the offset the long-press handler subtracts.
                if (position <= mCurVideoList.size()) {
                    if (mbEditing) {
                        HistoryItemAdapter.HistoryViewHolder hold = (HistoryItemAdapter.HistoryViewHolder) view.getTag();
                        // In edit mode a tap flips that row's flag, e.g. true becomes false, and
                        // writes it back, then recounts the selection.
                        boolean check = mHistoryAdapter.isSelected.get(position - 1);

                        if (check) {
                            check = false;
                        } else {
                            check = true;
                        }
                        if (mHistoryAdapter.isSelected.containsKey(position - 1)) {
                            mHistoryAdapter.isSelected.remove(position - 1);
                        }
                        mHistoryAdapter.isSelected.put(position - 1, check);
                        mHistoryAdapter.notifyDataSetChanged();
                        refreshDelBtnStatus();
                    } else {

                        HistoryInfo v_item = mCurVideoList.get(position - 1);
                        int resourceType = v_item.curItem.getResourceType();
                        // Resource types 1 and 3 are handed to Play_SDK along with the item's
                        // level; every other type is recorded and played in MyVideoPlayActivity.
                        if (resourceType == 1 || resourceType == 3) {
                            Play_SDK.setPlaySDK(v_item.curItem, OfflineActivity.this, v_item.level);
                        } else {
                            String msginfo = "";
                            try {
                                // The item is serialized to a string to be stored with the history
                                // row; if that fails, an empty string is stored instead.
                                msginfo = StringUtils.obtoString(v_item.curItem);
                            } catch (IOException e) {

                            }
                            // A fresh history row with the current time is inserted before
                            // playback starts, which is why mbNeedFresh is set below.
                            HistoryInfo curInfo = new HistoryInfo(v_item.curItem.getVideoId(),
                                    new Date(), v_item.curItem, msginfo, 0, "课程");
                            DBHelper.getInstance().InsertHistory(curInfo);
                            Intent i = new Intent(OfflineActivity.this, MyVideoPlayActivity.class);
                            i.putExtra("videoid", v_item.curItem.getId());
                            i.putExtra("title", "教材配套");

                            i.putExtra("videotitle", v_item.curItem.getTitle());
                            i.putExtra("videourl", v_item.curItem.getVideoUrl());
                            startActivity(i);

                        }
                        mbNeedFresh = true;
                        int dialogId = v_item.dialogId;
                    }

                }
            }
        });

    }

    /**
     * Works out the state of the delete button, the toggles and the badge from the selection map.
     */
    private void refreshDelBtnStatus() {
        // With no rows in edit mode, nothing can be deleted, so only a disabled select-all is
        // shown.
        if (mbEditing && mCurVideoList.size() == 0) {
            iv_del.setEnabled(false);
            iv_seleteall.setEnabled(false);
            layout_seleteall.setVisibility(View.VISIBLE);
            layout_seletenoall.setVisibility(View.GONE);
            return;
        }
        //判断是否至少有一个项目选择了
        Set<Map.Entry<Integer, Boolean>> entries = mHistoryAdapter.isSelected.entrySet();
        Iterator<Map.Entry<Integer, Boolean>> iter = entries.iterator();
        boolean bFind = false;
        int nIndex = 0;
        // Counts the true entries, e.g. 5 rows with rows 0 and 3 checked gives nIndex = 2 and
        // bFind = true.
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            Integer key = entry.getKey();
            Boolean val = entry.getValue();
            boolean bCHeck = val;
            if (bCHeck) {
                bFind = true;
                nIndex++;
            }
        }

        if (bFind) {
            iv_del.setEnabled(true);
            // When every map entry is checked, e.g. 5 of 5, the select-none toggle replaces
            // select-all; otherwise, e.g. 2 of 5, select-all stays visible.
            if (nIndex == mHistoryAdapter.isSelected.size()) {
                //全部选择了
                layout_seleteall.setVisibility(View.GONE);
                layout_seletenoall.setVisibility(View.VISIBLE);

            } else {
                layout_seleteall.setVisibility(View.VISIBLE);
                layout_seletenoall.setVisibility(View.GONE);
            }
        } else {
            iv_del.setEnabled(false);
            // Here nIndex is 0, so this comparison holds only for an empty list.
            if (nIndex == mCurVideoList.size()) {
                //全部选择了
                layout_seleteall.setVisibility(View.GONE);
                layout_seletenoall.setVisibility(View.VISIBLE);

            } else {
                layout_seleteall.setVisibility(View.VISIBLE);
                layout_seletenoall.setVisibility(View.GONE);
            }
        }
        // The title badge shows the checked count and is hidden at 0.
        if (nIndex > 0) {
            tv_num.setVisibility(View.VISIBLE);
            tv_num.setText("" + nIndex);
        } else {
            tv_num.setVisibility(View.GONE);
        }
    }

    /**
     * Load-more is disabled while editing, so no page is appended while indices in the selection
     * map are in use.
     */
    private void switchStatus(boolean bEditing) {
        if (bEditing) {
            mHistoryAdapter.bEditing = true;
            mbEditing = true;
            mHistoryAdapter.notifyDataSetChanged();
            refreshDelBtnStatus();
            mListView.setPullLoadEnable(false);
        } else {
            mbEditing = false;
            mHistoryAdapter.bEditing = false;
            mHistoryAdapter.notifyDataSetChanged();
            refreshDelBtnStatus();
            mListView.setPullLoadEnable(true);
        }
        showHomeBtn(bEditing);
    }

    private void showHomeBtn(boolean bShow) {
    }

    /**
     * Leaves edit mode: delete is enabled only if rows remain, the selection map is rebuilt, the
     * toggles and badge are hidden, and paging is turned back on.
     */
    private void clickReturn() {
        showReturn(false);
        if (mCurVideoList.size() == 0) {
            iv_del.setEnabled(false);
        } else {
            iv_del.setEnabled(true);
        }
        mbEditing = false;
        mHistoryAdapter.refreshMap();
        mHistoryAdapter.bEditing = false;
        layout_seleteall.setVisibility(View.GONE);
        layout_seletenoall.setVisibility(View.GONE);
        tv_num.setVisibility(View.GONE);

        mHistoryAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);
    }

    private View.OnClickListener mReturnListen = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode only exits edit mode; otherwise default handling leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mbEditing) {
            clickReturn();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        int nCurId = view.getId();
        if (nCurId == R.id.btn_return) {
            clickReturn();
        } else if (nCurId == R.id.iv_del) {
            // The delete control has two roles: outside edit mode it enters edit mode and shows
            // the return button, and inside it deletes the checked rows if it is enabled.
            if (mbEditing) {
                if (iv_del.isEnabled()) {
                    delHisory();//删除记录

                }
            } else {
                switchStatus(true);
                showReturn(true);

            }


        } else if (nCurId == R.id.iv_seleteall) {
            // Selecting all swaps the visible toggle to select-none before the adapter marks every
            // row.
            layout_seleteall.setVisibility(View.GONE);
            layout_seletenoall.setVisibility(View.VISIBLE);
            //淦，改为全不选
            mHistoryAdapter.selectAll(true);
            mbSelectAll = true;
            refreshDelBtnStatus();
            mHistoryAdapter.notifyDataSetChanged();

        } else if (nCurId == R.id.iv_seletenoall) {
            //淦，改为全选
            layout_seleteall.setVisibility(View.VISIBLE);
            layout_seletenoall.setVisibility(View.GONE);
            mHistoryAdapter.selectAll(false);
            mbSelectAll = false;
            refreshDelBtnStatus();
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only enters edit mode from normal mode, marking the pressed row as
        // selected. In edit mode a long press is consumed with no effect. As for taps, the
        // XListView header counts as a row.
        position -= mListView.getHeaderViewsCount();
        if (position >= 0 && position < mCurVideoList.size()) {
            HistoryInfo info = mCurVideoList.get(position);
            if (!mbEditing) {
                mbEditing = true;
                mHistoryAdapter.bEditing = true;
                if (mHistoryAdapter.isSelected.containsKey(position))
                    mHistoryAdapter.isSelected.remove(position);
                mHistoryAdapter.isSelected.put(position, true);
                mHistoryAdapter.notifyDataSetChanged();
                refreshDelBtnStatus();
                showReturn(true);
            }
        }
        return true;
    }

    @Override
    public final void onReceive(Intent paramIntent) {

        String str = paramIntent.getAction();
        if (("com.meilian.action.message.refreshhistory".equals(str))) {
        }
    }

    /**
     * Deletes in two passes. The first pass reads the checked flags by index and removes each
     * record from the database. The second pass removes the matching rows from the list by
     * dialogId, so that no removal shifts the indices the first pass is still reading.
     */
    private void delHisory() {
        ArrayList<Integer> delList = new ArrayList<Integer>();
        for (int i = 0; i < mCurVideoList.size(); i++) {
            if (mHistoryAdapter.isSelected.get(i)) {
                HistoryInfo hisItem = mCurVideoList.get(i);
                delList.add(hisItem.dialogId);
                DBHelper.getInstance().deleteHistoryById(hisItem.dialogId);
            }
        }
        for (int i = 0; i < delList.size(); i++) {
            // Each collected id removes only the first row that still matches, so two selected
            // rows with the same dialogId take two removals.
            for (int j = 0; j < mCurVideoList.size(); j++) {
                HistoryInfo hisItem = mCurVideoList.get(j);
                if (hisItem.dialogId == delList.get(i).intValue()) {
                    mCurVideoList.remove(j);
                    break;
                }
            }
        }
        mHistoryAdapter.refreshMap();
        mHistoryAdapter.notifyDataSetChanged();

        if (mCurVideoList.size() == 0) {
            layout_del.setVisibility(View.GONE);
            layout_null.setVisibility(View.VISIBLE);
        } else {
            layout_null.setVisibility(View.GONE);
        }
        // Ends in clickReturn, which leaves edit mode and rebuilds the selection map for the
        // shortened list.
        clickReturn();
    }

    @Override
    public void onRefresh() {
        mListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

        // Fetch is posted to run after 1000 ms on the list view's thread; stopLoadMore closes the
        // footer only after the new page is appended and the map rebuilt.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {

                curPage++;
                // Requests the next page number; initHistoryList resets curPage to 0, so a reload
                // starts paging over.
                ArrayList<HistoryInfo> tempList = (ArrayList<HistoryInfo>) DBHelper.getInstance().getHistoryList(0, curPage);

                mCurVideoList.addAll(tempList);
                mHistoryAdapter.refreshMap();
                mHistoryAdapter.notifyDataSetChanged();

                mListView.stopLoadMore();
            }
        }, 1000);
    }

}
