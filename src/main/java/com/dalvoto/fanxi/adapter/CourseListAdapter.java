/*
 * Shows CourseInfo rows in the activity_item layout. Each row has a network thumbnail, the title,
 * an "added" badge when isAdd is true, and a price line showing either a special price or "免费".
 * Views are reused through a holder kept in the tag, and every bind rewrites all four views, so a
 * recycled row carries nothing over from its previous course.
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
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

/**
 * 班级列表
 */

public class CourseListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CourseInfo> mItems;
	private String month;
	
	public CourseListAdapter(Context context, ArrayList<CourseInfo> items) {
		mContext = context;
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

		HotViewHolder viewholder = null;
		// The list is typed, so no cast is needed; a null list passed to the constructor makes
		// getCount throw.
		final CourseInfo courseInfo = mItems.get(position);
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_item, null);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView
					.findViewById(R.id.image_thumbnail);
			viewholder.tv_isadd=(TextView) convertView
					.findViewById(R.id.tv_isadd);
			viewholder.tv_price=(TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The placeholder is set first, so a recycled row does not show the previous course's
		// image while loading.
		viewholder.image_thumbnail
				.setImageResource(R.drawable.default_thumbnail);
		PicassoUtil.loadingNetImage(mContext, courseInfo.getUnlockiconUrl(),
				viewholder.image_thumbnail);
		viewholder.tv_title.setText(courseInfo.getTitle());
		// INVISIBLE rather than GONE keeps the badge's space, so rows with and without the badge
		// keep the same layout.
		if(courseInfo.isAdd()){
			viewholder.tv_isadd.setBackground(mContext.getResources().getDrawable(R.drawable.has_add));
			viewholder.tv_isadd.setVisibility(View.VISIBLE);
		}else{
			viewholder.tv_isadd.setVisibility(View.INVISIBLE);
		}
	
		// Short-circuiting means the price is parsed only when buystatus is 0. A non-numeric price
		// then throws NumberFormatException. For example, buystatus 0 with "9.90" shows the
		// special price, while "0.00", or any buystatus other than 0, shows 免费.
		if(mItems.get(position).getBuystatus()==0&&Float.parseFloat(mItems.get(position).getPrice())>=0.01f){
			// For a price of "9.90" this displays "特惠￥9.90"; the price string is used exactly as
			// stored.
			viewholder.tv_price.setText("特惠￥"+mItems.get(position).getPrice());
			viewholder.tv_price.setVisibility(View.VISIBLE);
			viewholder.tv_price.setTextColor(mContext.getResources().getColor(R.color.text_price));
			
			
		}else{
			viewholder.tv_price.setText("免费");
			viewholder.tv_price.setTextColor(mContext.getResources().getColor(R.color.text_a3));
			viewholder.tv_price.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class HotViewHolder {
		private TextView tv_title;
		private TextView tv_isadd;
		private ImageView image_thumbnail;
		private TextView tv_price;

	}

}
