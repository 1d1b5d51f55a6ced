/*
 * Lists the tasks the user has taken and opens TaskDetailActivity for the tapped one. handler_list
 * is shared with the adapter and is emptied and refilled from UserInfoMgr on every onResume, so
 * returning from a task detail shows the current list. The title-bar back button routes through
 * onBackPressed.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.My_Task_Adapter;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.util.AppTools;

import java.util.ArrayList;

/**
 * Lists the tasks the user has taken, with their progress; tapping a row opens
 * TaskDetailActivity with that task.
 */
public class MyTaskActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<TaskInfo> handler_list = new ArrayList<TaskInfo>();
	private My_Task_Adapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_all_task);
		((TextView) findViewById(R.id.tv_title)).setText("我的任务");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list_task);
		// Built over the still-empty list; onResume, which runs after onCreate, fills it.
		mAdapter = new My_Task_Adapter(this, handler_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyTaskActivity.this, TaskDetailActivity.class);
				// The task is passed as an object extra, so TaskInfo must be Serializable or
				// Parcelable.
				intent.putExtra("task", handler_list.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps repeated resumes from duplicating rows.
		handler_list.clear();
		handler_list.addAll(UserInfoMgr.getInstance().getMyTaskList());
		mAdapter.notifyDataSetChanged();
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
