/*
 * Shows the user's bookshelf as a course list and, on a tap, looks the tapped book's id up among
 * all courses to open the matching course detail. The list is copied from UserInfoMgr once in
 * onCreate and is not refreshed while the screen lives. The title-bar back button and the system
 * back key both leave through onBackPressed.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.adapter.CourseItemAdapter;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.util.AppTools;

import java.util.ArrayList;

/**
 * The hot books: the bookshelf UserInfoMgr fetched at start. Tapping a book opens its course
 * detail when the book is among all courses; an unknown book is ignored.
 */
public class MostHotCourseActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<BookShelf> handler_list = new ArrayList<BookShelf>();
	private CourseItemAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ECApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_all_course);
		((TextView) findViewById(R.id.tv_title)).setText("热门图书");
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.list_course);
		// Filled before the adapter is built, so the adapter starts out with the full list.
		handler_list.addAll(UserInfoMgr.getInstance().getAllBookShelf());
		mAdapter = new CourseItemAdapter(this, handler_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long bookId = handler_list.get(position).getId();
				// A linear search by id: the first course with the same id is opened, and break
				// stops after that one launch.
				for (CourseInfo course : UserInfoMgr.getInstance().getAllCourseList()) {
					if (course.getId() == bookId) {
						Intent intent = new Intent(MostHotCourseActivity.this, CourseDetailActivity.class);
						intent.putExtra("course", course);
						startActivity(intent);
						break;
					}
				}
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
		if (v.getId() == R.id.tv_back) {
			onBackPressed();
		}
	}
}
