/*
 * Binds TaskInfo items to rows of R.layout.task_item, reusing recycled rows through the
 * HotViewHolder cached in each row's tag. Each bind loads the task picture and sets the name and
 * description. It also shows an added badge for tasks flagged as added and hides it otherwise, so
 * a recycled row does not keep another task's badge.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TaskInfo> mItems;
	private Handler mHandler ;
	public boolean mbShowStatus=false;
	public boolean mbShowCategory=false;
	private String play;
	public TaskListAdapter(Context context, ArrayList<TaskInfo> items) {
		mContext = context;
		mItems = items;
		// The play label is read once at construction.
		play=mContext.getResources().getString(R.string.play);
		
	}
	

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and do not follow an item when the list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotViewHolder viewholder;
		final TaskInfo bookshelf = (TaskInfo) mItems.get(position);
		// Child views are looked up only when a new row is inflated. A recycled row takes back its
		// cached holder, so these ids must exist in task_item.
		if (convertView == null) {
			viewholder=new HotViewHolder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.task_item, null);
			viewholder.tv_main_title=(TextView)convertView.findViewById(R.id.tv_title);
			viewholder.iv_thumbnail=(ImageView)convertView.findViewById(R.id.iv_thumbnail);
			viewholder.tv_child_title=(TextView)convertView.findViewById(R.id.tv_subtitle);
			viewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewholder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			viewholder.tv_isadd=(TextView)convertView.findViewById(R.id.tv_isadd);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		PicassoUtil.loadingNetImage(mContext, bookshelf.getTaskPic(), viewholder.iv_thumbnail);
		viewholder.tv_main_title.setText(bookshelf.getTaskName());
		String sub_title=bookshelf.getTeachPointContent();
		// The subtitle shows the task description, but whether it is blanked depends on
		// getTeachPointContent being null, not on the description itself.
		if(sub_title==null){
			viewholder.tv_child_title.setText("");
		}else{
			viewholder.tv_child_title.setText(bookshelf.getTaskDescription());
		}
		// Both branches set visibility, so a recycled row that showed the badge is hidden again
		// for a task that is not added.
		if(mItems.get(position).isAdd()){
			viewholder.tv_isadd.setBackground(mContext.getResources().getDrawable(R.drawable.has_add));
			viewholder.tv_isadd.setVisibility(View.VISIBLE);
		}else{
			viewholder.tv_isadd.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	private  class HotViewHolder{
		private TextView tv_main_title;
		private ImageView iv_thumbnail;
		private TextView tv_child_title;
		private TextView tv_status;
		private TextView tv_isadd;
		private RelativeLayout item_layout;
	}
}
