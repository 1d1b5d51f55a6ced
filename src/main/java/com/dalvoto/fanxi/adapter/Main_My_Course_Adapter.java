/*
 * Shows at most three CourseInfo entries, each as a thumbnail, a title and a completion
 * percentage. An entry whose id is -1 is drawn instead as an add_background image with its title
 * and status hidden. The percentage comes from complete and total video counts. Images load
 * through the universal ImageLoader, using cache options from ECApplication.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.util.LogUtils;
import com.dalvoto.fanxi.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Main_My_Course_Adapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<CourseInfo> list;
	
	public Main_My_Course_Adapter(Context context,List<CourseInfo> list){
		// A null list becomes an empty list, so getCount returns 0 instead of throwing.
		if (list != null) {
			this.list=list;
		}else{
			this.list =new ArrayList<CourseInfo>();
		}
		this.context=context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Caps the row count at three: with five courses only positions 0 to 2 are drawn.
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
		if(null==convertView){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.main_course_item, null);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_thumbnail=(RoundAngleImageView) convertView.findViewById(R.id.iv_thumbnail);
			holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_status.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// For example, 3 of 8 videos done gives 3*100/8 = 37 by integer division, shown as "37%".
		// A total of 0 keeps "0%" and avoids dividing by zero. The complete count is not clamped
		// here, so 10 of 8 shows "125%".
		String strStatus = "0%";
		if (list.get(position).getTotalVideo() > 0) {
			strStatus = String.valueOf(list.get(position).getCompleteVideo() * 100 / list.get(position).getTotalVideo());
			strStatus += "%";
		}
		// Both branches set visibility because a recycled view may come from the other kind of
		// row.
		if (list.get(position).getId() != -1) {
			LogUtils.i("bookId:",String.valueOf(list.get(position).getId()));
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText(strStatus);
			holder.tv_title.setText(list.get(position).getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(list.get(position).getUnlockiconUrl(), holder.iv_thumbnail,
					ECApplication.getCacheOptions(R.drawable.default_thumbnail_small));
		} else {
			// Id -1 marks a placeholder row. It reuses the course layout but shows only the add
			// image.
			holder.iv_thumbnail.setImageResource(R.drawable.add_background);
			holder.tv_status.setVisibility(View.GONE);
			holder.tv_title.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		private RoundAngleImageView iv_thumbnail;
		private TextView tv_title;
		private TextView tv_status;
	}

}
