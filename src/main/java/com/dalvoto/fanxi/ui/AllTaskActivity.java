/*
 * Lists the user's tasks from UserInfoMgr and opens TaskDetailActivity with the tapped TaskInfo as
 * the "task" extra. The shown list is reread from UserInfoMgr in two cases. One is an
 * EventBus_TaskInfo event with status 0, delivered on the main thread. The other is onResume while
 * the static Channel_Fragment.isDataChange flag is set. The subscription to the default EventBus
 * starts in init during onCreate and ends in onDestroy, so events only reach an activity that has
 * not been destroyed.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.TaskListAdapter;
import com.dalvoto.fanxi.bean.EventBus_TaskInfo;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.ui.fragment.Channel_Fragment;
import com.dalvoto.fanxi.util.AppTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AllTaskActivity extends BaseActivity implements View.OnClickListener{
	private ArrayList<TaskInfo> handler_list = new ArrayList<TaskInfo>();
	private ListView mListView;
	private TaskListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_all_task);
		init();
	}
	private void init() {
		((TextView)findViewById(R.id.tv_title)).setText("所有任务");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list_task);
		// Events are handled on the main thread, and onCreate also runs there. So no event is
		// handled until init has created mAdapter below.
		EventBus.getDefault().register(this);
		handler_list.clear();
        handler_list.addAll(UserInfoMgr.getInstance().getTaskList());
        mAdapter = new TaskListAdapter(AllTaskActivity.this,handler_list);
        mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		        TaskInfo curInfo = handler_list.get(position);
                Intent iSubject = new Intent(AllTaskActivity.this, TaskDetailActivity.class);
                iSubject.putExtra("task", curInfo);
				startActivity(iSubject);
			}
		});
	}
	// 状态为0时刷新任务列表
	public void onEventMainThread(EventBus_TaskInfo task_b) {
		// Events with any other status are ignored. A matching event does not supply the new tasks
		// itself; it only triggers a full reread from UserInfoMgr.
		if(task_b.getStatus() == 0){
			handler_list.clear();
	        handler_list.addAll(UserInfoMgr.getInstance().getTaskList());
	        mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onResume rereads only while the shared flag is set. This class reads the flag but does
		// not reset it.
		if(Channel_Fragment.isDataChange){
			handler_list.clear();
	        handler_list.addAll(UserInfoMgr.getInstance().getTaskList());
	        mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the default bus from keeping a reference to this activity and
		// delivering events after it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onBackPressed() {
		finish();
		AppTools.setFinishAnimation(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			onBackPressed();
		}
	}
}
