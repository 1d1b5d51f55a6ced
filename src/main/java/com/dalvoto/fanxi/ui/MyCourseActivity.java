/*
 * Shows the user's own courses and opens CourseDetailActivity for the tapped one, with a myCourse
 * flag set. The adapter is built over handler_list itself, which stays empty until onResume clears
 * it, refills it from UserInfoMgr and notifies the adapter. Tap positions therefore index the list
 * as it was last reloaded.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.MyCourseListAdapter;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.util.AppTools;

import java.util.ArrayList;

/**
 * Lists the user's own courses from UserInfoMgr with their progress; tapping a row opens
 * CourseDetailActivity with that course.
 */
public class MyCourseActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<CourseInfo> handler_list = new ArrayList<CourseInfo>();
	private MyCourseListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_all_course);
		((TextView) findViewById(R.id.tv_title)).setText("我的课程");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list_course);
		// The adapter holds this same list object, so the clear and addAll in onResume reach it
		// once notifyDataSetChanged runs.
		mAdapter = new MyCourseListAdapter(this, handler_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCourseActivity.this, CourseDetailActivity.class);
				// The course goes in as an object extra, so CourseInfo must be Serializable or
				// Parcelable for putExtra to accept it.
				intent.putExtra("course", handler_list.get(position));
				intent.putExtra("myCourse", true);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// courses added or bought elsewhere show on return
		handler_list.clear();
		handler_list.addAll(UserInfoMgr.getInstance().getMyCourseList());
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
