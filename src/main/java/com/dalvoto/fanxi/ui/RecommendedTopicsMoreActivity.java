/*
 * Shows a paged list of recommended subjects fetched over HTTP, where pulling down reloads page 1
 * and pulling up loads the next page. Requests run on a thread pool and report back through the
 * handler: code 1 carries a page of JSON, code 2 a failed page, and code 3 the clearing of a
 * subject's push mark. Only handleMessage changes handler_list, which the adapter shows, and it
 * marks subjects matching a pending push entry with status 1. Tapping a marked row opens
 * Channel_Info and clears that subject's push entries before code 3 resets its status.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.RecommendAdapter;
import com.dalvoto.fanxi.bean.EventBus_Push_Delete;
import com.dalvoto.fanxi.bean.Push_Data;
import com.dalvoto.fanxi.bean.Subject;
import com.dalvoto.fanxi.contentObserverBase.PushContentProvider;
import com.dalvoto.fanxi.util.OkHttpUtil;
import com.dalvoto.fanxi.util.ResUtil;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;
import com.dalvoto.fanxi.util.Util;
import com.dalvoto.fanxi.util.WeakRefHandler;
import com.galteren.android.core.newdesign.fragment.CustomProgressDialog;
import com.dalvoto.fanxi.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendedTopicsMoreActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener
{
    /**
     * Base of the REST service; show_Data appends the subject path and query.
     */
    private static final String PATH = "http://203.0.113.1:9080/fanxixuexi/rest";
    /**
     * Progress dialog for the first load; code 1 and code 2 dismiss it and null it, so only the
     * first reply closes it.
     */
    private CustomProgressDialog pd;

    private PullToRefreshView mPullToRefreshView;
    private ListView recommendedListView;

    private Context mContext;
    private Button btn_try_network;
    private RelativeLayout error_network;

    /**
     * Rows shown by the adapter, which receives this same list at construction; only handleMessage
     * changes it.
     */
    private ArrayList<Subject> handler_list = new ArrayList<Subject>();

    private RecommendAdapter cover_flow_adapter;
    /**
     * Last page asked for by a footer pull; a header pull sets it back to 1.
     */
    private int currentPage = 1;
    private int pageSize = 10;

    /**
     * Receives the messages posted by show_Data and delete_Status.
     */
    private WeakRefHandler handler = new WeakRefHandler(mContext)
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Both pull indicators are ended for every message code, whichever pull started the
            // request.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            switch (msg.what)
            {
                case 1:
                    if (pd != null)
                    {
                        pd.dismiss();
                        pd = null;
                    }
                    String json = (String) msg.obj;
                    Gson g = new Gson();
                    ArrayList<Subject> curList = g.fromJson(json, new TypeToken<List<Subject>>()
                    {
                    }.getType());
                    // Page 1 replaces the list and later pages append to it. The requested page
                    // comes with the reply in arg1.
                    if (msg.arg1 == 1)
                    {
                        handler_list.clear();
                        handler_list.addAll(curList);
                    } else
                    {
                        handler_list.addAll(curList);
                    }
                    // Sets status 1 on every loaded subject whose id equals a push entry's
                    // video_id; for example, a push entry for 7 marks subject 7. Unmatched
                    // subjects keep the status parsed from the JSON.
                    List<Push_Data> list_push = ECApplication.getInstance().getPushList();
                    for (int i = 0; i < list_push.size(); i++)
                    {
                        for (int j = 0; j < handler_list.size(); j++)
                        {
                            if (list_push.get(i).getVideo_id() == handler_list.get(j).getId())
                                handler_list.get(j).setStatus(1);
                        }
                    }
                    cover_flow_adapter.notifyData(handler_list);
                    break;
                // Sent for a reply other than 200 or any exception. The rows already shown stay as they are.
                case 2:
                    if (pd != null)
                    {
                        pd.dismiss();
                        pd = null;
                    }
                    // Rolls back a failed footer page. For example, if a pull raised currentPage
                    // to 3 and page 3 failed, it returns to 2 so the next pull asks for 3 again.
                    // Page 1 and replies for an older page leave it unchanged.
                    if (msg.arg1 > 1 && msg.arg1 == currentPage)
                        currentPage--;
                    cover_flow_adapter.notifyData(handler_list);
                    break;
                case 3://删除状态
                    // delete_Status has already reduced position modulo the list size.
                    Bundle b = msg.getData();
                    int position = b.getInt("position", 0);
                    long id = b.getLong("subject_id", 0);
                    handler_list.get(position).setStatus(0);
                    cover_flow_adapter.notifyData(handler_list);
                    // Tells other subscribers that this subject's push mark is gone.
                    EventBus.getDefault().post(new EventBus_Push_Delete(id));
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ECApplication.getInstance().addActivity(this);
        Util.getSysTheme(this, getResources().getString(R.string.all_topics));

        setContentView(R.layout.other_fragment_bookshelf);
        mContext = this;

        if (pd != null)
        {
            if (pd.isShowing())
            {
                pd.dismiss();
            }
            pd = null;
        }
        // The dialog can be cancelled with back but not by touching outside it.
        pd = CustomProgressDialog.createDialog(this);
        pd.setMessage(ResUtil.getStringRES(RecommendedTopicsMoreActivity.this, R.string.my_loading));
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The views and the adapter must exist before the first request, because handleMessage
        // uses mPullToRefreshView and cover_flow_adapter.
        findViewById();
        // The first load asks for page 1 with typecode 0, even when the error panel is shown.
        getBookShelfFromServer(0, pageSize, currentPage);
    }
    /**
     * Binds the title, back label, list, pull view and retry button, and gives the adapter the
     * shared list. With no connection it shows the error panel in place of the list.
     */
    private void findViewById()
    {
        ((TextView)findViewById(R.id.tv_title)).setText("推荐专题");
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(this);
        recommendedListView = (ListView) findViewById(R.id.fancyCoverFlow);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.history_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        error_network = (RelativeLayout) findViewById(R.id.error_network);
        btn_try_network = (Button) findViewById(R.id.btn_try_network);
        cover_flow_adapter = new RecommendAdapter(this, handler_list);
        recommendedListView.setAdapter(cover_flow_adapter);


        boolean network_status = NetworkHelper.verifyConnection(this);
        if (!network_status)
        {
            error_network.setVisibility(View.VISIBLE);
            mPullToRefreshView.setVisibility(View.GONE);
        }

        recommendedListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is taken modulo the list size before indexing.
                Subject b = handler_list.get(position % handler_list.size());
                Intent iSubject = new Intent(mContext, Channel_Info.class);
                iSubject.putExtra("title", b.getName());
                iSubject.putExtra("id", b.getId());
                iSubject.putExtra("videoType", "subject");
                startActivity(iSubject);
                // Only a marked row starts the clearing, and it does so after Channel_Info has
                // been started.
                if (b.getStatus() == 1)
                {
                    long subject_id = b.getId();
                    delete_Status(subject_id, position);
                }
            }
        });

        btn_try_network.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // Connectivity is checked again; while still offline the error panel stays and
                // nothing is requested.
                boolean network_status = NetworkHelper.verifyConnection(mContext);
                if (network_status)
                {
                    error_network.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    // A retry reloads this screen's current page only when nothing has been loaded yet.
                    if (handler_list.size() == 0)
                    {

                        getBookShelfFromServer(0, pageSize, currentPage);
                    }
                }
            }
        });

    }
    /**
     * Queues show_Data on the shared thread pool so the HTTP call does not run on the caller's
     * thread; pageNum returns with the reply in arg1.
     */
    public void getBookShelfFromServer(final int typecode, final int pageSize, final int pageNum)
    {
        Runnable run = new Runnable()
        {

            @Override
            public void run()
            {
                show_Data(typecode, pageSize, pageNum);
            }
        };
        ThreadPoolManager.getInstance().addTask(run);
    }

    /**
     * Runs on a pool thread and only posts messages. A 200 reply sends code 1 with the body and
     * any other status or a failure sends code 2.
     */
    private void show_Data(int typecode, int pageSize, int pageNum)
    {
        // For example, typecode 0, pageSize 10 and pageNum 2 give
        // "/subject/getSubjectInfo?typecode=0&pageSize=10&pageNum=2".
        String url = PATH + "/subject/getSubjectInfo?typecode=" + typecode + "&pageSize=" + pageSize + "&pageNum="
                + pageNum;
        Request request = new Request.Builder().url(url).build();

        try
        {
            Response response = OkHttpUtil.execute(request);
            if (response.code() == 200)
            {
                String json = "";
                try
                {
                    // A failed read closes the body and rethrows, so the outer catch sends code 2.
                    json = response.body().string();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    response.body().close();
                    throw e;
                }
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = pageNum;
                msg.obj = json;
                handler.sendMessage(msg);
            } else
            {
                // The body of a non-200 reply is closed before the failure is reported.
                response.body().close();
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.arg1 = pageNum;
                handler.sendMessage(msg);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = pageNum;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // The page number is advanced before the request is queued, so the request asks for the
        // next page; code 2 steps it back when that page does not come.
        currentPage++;
        getBookShelfFromServer(0, pageSize, currentPage);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Asks for page 1; its reply carries page 1 in arg1 and replaces the list.
        getBookShelfFromServer(0, pageSize, 1);
        // Set after queuing; the reply carries page 1 in arg1 and replaces the whole list.
        currentPage = 1;
    }

    /**
     * On a pool thread, removes every entry for this subject from the application's push list,
     * deletes its rows through the push content provider, and then sends code 3 with the position
     * and id.
     */
    private void delete_Status(final long subject_id, final int position)
    {
        Runnable r = new Runnable()
        {

            @Override
            public void run()
            {
                List<Push_Data> list = ECApplication.getInstance().getPushList();
                for (Iterator<Push_Data> it = list.iterator(); it.hasNext(); )
                {
                    Push_Data data = it.next();
                    // The long id is turned into an int through its decimal string before it is
                    // compared with video_id.
                    if (data.getVideo_id() == Integer.valueOf(String.valueOf(subject_id)).intValue())
                    {
                        it.remove();
                    }
                }
                Uri uri = Uri.parse("content://" + PushContentProvider.AUTHORITY + "/delete");
                // Deletes the provider rows whose video_id equals the subject id.
                getContentResolver().delete(uri, "video_id=?", new String[]{String.valueOf(subject_id)});
                Message msg = handler.obtainMessage();
                msg.what = 3;
                Bundle b = new Bundle();
                // The position is stored modulo the list size, as on a click.
                b.putInt("position", position % handler_list.size());
                b.putLong("subject_id", subject_id);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        };
        ThreadPoolManager.getInstance().addTask(r);
    }
    /**
     * Only the back label is handled; it acts like the back key.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
