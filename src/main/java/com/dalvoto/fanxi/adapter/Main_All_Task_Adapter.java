package com.dalvoto.fanxi.adapter;

import android.content.Context;

import com.dalvoto.fanxi.bean.TaskInfo;

import java.util.ArrayList;

/**
 * The all-tasks strip of the study tab: the same tiles as my tasks.
 */
public class Main_All_Task_Adapter extends Main_My_Task_Adapter {

	public Main_All_Task_Adapter(Context context, ArrayList<TaskInfo> list) {
		super(context, list);
	}
}
