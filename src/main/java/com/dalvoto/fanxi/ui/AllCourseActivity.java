/*
 * Shows every course that UserInfoMgr holds in a list and opens CourseDetailActivity with the
 * tapped CourseInfo as the "course" extra. handler_list is the one list object the adapter reads,
 * so initView and onResume both refill that same list and the adapter redraws it. This keeps the
 * click positions in step with the rows on screen. The header back label and the system back key
 * both finish the activity with the shared finish animation.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CourseListAdapter;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.util.AppTools;

import java.util.ArrayList;

public class AllCourseActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private Button btn_try_network;
	private RelativeLayout error_network;
	private ArrayList<CourseInfo> handler_list = new ArrayList<CourseInfo>();
	private ListView mListView;
	private CourseListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ECApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_course);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared and refilled in place, not replaced, because mAdapter was built on
		// this instance in initView. onResume runs right after onCreate, so the list is read twice
		// on first start.
		handler_list.clear();
		handler_list.addAll(UserInfoMgr.getInstance().getAllCourseList());
		mAdapter.notifyDataSetChanged();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.list_course);
		error_network = (RelativeLayout) findViewById(R.id.error_network);
		btn_try_network = (Button) findViewById(R.id.btn_try_network);
		btn_try_network.setOnClickListener(this);
		
		TextView tv_back =(TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		title.setText("所有课程");
		handler_list.clear();
		handler_list.addAll(UserInfoMgr.getInstance().getAllCourseList());
		// onResume calls notifyDataSetChanged on mAdapter, so it depends on the adapter being
		// created here during onCreate.
		mAdapter = new CourseListAdapter(AllCourseActivity.this,handler_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
		        // position indexes handler_list directly, which matches the rows only because the
		        // adapter was given this same list.
		        CourseInfo curInfo = handler_list.get(position);
                Intent iSubject = new Intent(AllCourseActivity.this, CourseDetailActivity.class);
                iSubject.putExtra("course", curInfo);
				startActivity(iSubject);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		AppTools.setFinishAnimation(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_try_network) {
			
		} else if (v.getId() == R.id.tv_back) {
			// The back label goes through onBackPressed so that both ways out end with the same
			// finish animation.
			onBackPressed();
		}
	}


}
