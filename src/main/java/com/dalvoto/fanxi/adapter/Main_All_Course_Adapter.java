package com.dalvoto.fanxi.adapter;

import android.content.Context;

import com.dalvoto.fanxi.bean.CourseInfo;

import java.util.ArrayList;

/**
 * The all-courses strip of the study tab: the same tiles as my courses.
 */
public class Main_All_Course_Adapter extends Main_My_Course_Adapter {

	public Main_All_Course_Adapter(Context context, ArrayList<CourseInfo> list) {
		super(context, list);
	}
}
