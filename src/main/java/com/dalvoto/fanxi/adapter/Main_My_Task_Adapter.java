/*
 * Shows at most three TaskInfo entries in the main_course_item layout, each as a thumbnail, a task
 * name and a completion percentage. The percentage compares the summed completed counts of four
 * activity kinds against their summed totals. A task whose id is -1 is drawn as an add_background
 * placeholder, with its title and status hidden.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.TaskInfo;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Main_My_Task_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TaskInfo> list;

	public Main_My_Task_Adapter(Context context, List<TaskInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<TaskInfo>();
		}
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Caps the row count at three, as in the course card; getItem still indexes the full list.
		return (list.size() <= 3) ? list.size() : 3;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.main_course_item, null);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.iv_thumbnail = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_status.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskInfo curInfo = list.get(position);
		// The completed listen, practice, speak and watch counts are summed, and so are the four
		// totals, giving one overall ratio.
		int nComplete = curInfo.getCompeletedListenNums()
				+ curInfo.getCompeletedPracticeNums()
				+ curInfo.getCompeletedSpeakNums()
				+ curInfo.getCompeletedWatchNums();
		int nTotle = curInfo.getListenNums() + curInfo.getPracticeNums()
				+ curInfo.getSpeakNums() + curInfo.getWatchNums();
		String strStatus = "0%";
		if (nTotle > 0) {
			// Completion is clamped to the total, so 12 done of 10 shows "100%" rather than
			// "120%". 7 of 10 gives "70%", and 1 of 3 gives "33%" by integer division.
			if (nComplete > nTotle)
				nComplete = nTotle;
			strStatus = String.valueOf(nComplete * 100 / nTotle);
			strStatus += "%";
		}
		// Visibility is reset in both branches so a recycled placeholder view shows text again for
		// a real task.
		if (list.get(position).getTaskId() != -1) {
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText(strStatus);
			holder.tv_title.setText(list.get(position).getTaskName());
			holder.tv_title.setVisibility(View.VISIBLE);

			// The default thumbnail passed in the cache options is set for a row whose image has
			// not loaded yet.
			ImageLoader.getInstance().displayImage(curInfo.getTaskPic(),
					holder.iv_thumbnail,
					ECApplication.getCacheOptions(R.drawable.default_thumbnail_small));
		} else {
			holder.tv_status.setVisibility(View.GONE);
			holder.tv_title.setVisibility(View.GONE);
			holder.iv_thumbnail.setImageResource(R.drawable.add_background);
		}

		return convertView;
	}

	private class ViewHolder {
		private RoundAngleImageView iv_thumbnail;
		private TextView tv_title;
		private TextView tv_status;
	}
}
