/*
 * Fills task_item rows with a TaskInfo's name, description, thumbnail and completion percentage.
 * The percentage sums the completed listen, practice, speak and watch counts against their totals,
 * and shows only while a user is logged in. Images load through PicassoUtil.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;
import java.util.List;

public class My_Task_Adapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<TaskInfo> list;
	
	public My_Task_Adapter(Context context,List<TaskInfo> list){
		// A null list becomes an empty list, so the list never renders rows from null.
		if (list != null) {
			this.list=list;
		}else{
			this.list =new ArrayList<TaskInfo>();
		}
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if(v==null){
			holder=new ViewHolder();
			v=inflater.inflate(R.layout.task_item, null);
			holder.tv_title=(TextView) v.findViewById(R.id.tv_title);
			holder.iv_thumbnail=(ImageView) v.findViewById(R.id.iv_thumbnail);
			holder.tv_subtitle=(TextView) v.findViewById(R.id.tv_subtitle);
			holder.tv_status=(TextView) v.findViewById(R.id.tv_status);
			holder.tv_status.setVisibility(View.VISIBLE);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		
		TaskInfo curInfo = list.get(position);
		// The four completed counts and the four totals are summed separately into one overall
		// ratio.
		int nComplete = curInfo.getCompeletedListenNums()+
				curInfo.getCompeletedPracticeNums()+
				curInfo.getCompeletedSpeakNums()+
				curInfo.getCompeletedWatchNums();
		int nTotle = curInfo.getListenNums()+
				curInfo.getPracticeNums()+
				curInfo.getSpeakNums()+
				curInfo.getWatchNums();
		
		String strStatus = "0%";
		if (nTotle > 0) {
			// Clamping keeps the display at most "100%": 9 done of 6 shows "100%", and 3 of 6
			// shows "50%".
			if (nComplete>nTotle)
				nComplete = nTotle;
			strStatus = String.valueOf(nComplete * 100 / nTotle);
			strStatus += "%";
		}
		
		// Visibility is set on each bind, so a recycled row follows the current login state.
		if (UserInfoMgr.getInstance().isLogin()) {
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText(strStatus);
		} else {
			holder.tv_status.setVisibility(View.GONE);
		}
		
		holder.tv_title.setText(list.get(position).getTaskName());
		holder.tv_subtitle.setText(list.get(position).getTaskDescription());
		
		
		PicassoUtil.loadingNetImage(context, curInfo.getTaskPic(), holder.iv_thumbnail);
		return v;
	}

	private class ViewHolder{
		private ImageView iv_thumbnail;
		private TextView tv_title;
		private TextView tv_subtitle;
		private TextView tv_status;
	}
}
