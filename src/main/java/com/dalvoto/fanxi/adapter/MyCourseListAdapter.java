/*
 * Fills course_item rows from an untyped list of CourseInfo, showing a thumbnail, a title and a
 * progress percentage. The percentage appears only while UserInfoMgr reports a logged-in user.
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
import com.dalvoto.fanxi.bean.CourseInfo;
import com.dalvoto.fanxi.ui.UserInfoMgr;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

public class MyCourseListAdapter extends BaseAdapter {
	private ArrayList mItems;
	private Context mContext;
	private String month;

	public MyCourseListAdapter(Context context, ArrayList items) {
		mContext = context;
		// Stores the list as given. getCount calls size() on it, so it must be non-null.
		mItems = items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item is cast to CourseInfo; any other element type throws ClassCastException.
		CourseInfo bookshelf = (CourseInfo) mItems.get(position);
		HotViewHolder viewholder = null;

		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_item, null);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			viewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewholder.tv_status.setVisibility(View.VISIBLE);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
        // Resetting to the default image before the network load stops a recycled view from
        // showing the previous course's picture while loading.
        viewholder.image_thumbnail.setImageResource(R.drawable.default_thumbnail);
        PicassoUtil.loadingNetImage(mContext, bookshelf.getUnlockiconUrl(), viewholder.image_thumbnail);
		viewholder.tv_title.setText(bookshelf.getTitle());

		String strStatus = "0%";
		// For example, 5 of 20 videos gives 5*100/20 = "25%"; a total of 0 keeps "0%".
		if (bookshelf.getTotalVideo() > 0) {
			strStatus = String.valueOf(bookshelf.getCompleteVideo() * 100 / bookshelf.getTotalVideo());
			strStatus += "%";
		}
		// When logged out the status view is set to GONE, so it takes no space in the row.
		if (UserInfoMgr.getInstance().isLogin()) {
			viewholder.tv_status.setVisibility(View.VISIBLE);
			viewholder.tv_status.setText(strStatus);
		} else {
			viewholder.tv_status.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class HotViewHolder {
		private ImageView image_thumbnail;
		private TextView tv_title;
		private TextView tv_status;
	}
}
