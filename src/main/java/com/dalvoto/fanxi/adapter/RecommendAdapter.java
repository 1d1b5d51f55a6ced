/*
 * Fills recommend_item rows from an untyped list of Subject items, showing an image, a name and a
 * status label set by StringUtils.setLable. ResUtil.setListViewPadding is applied on each bind.
 * notifyData swaps the list and refreshes.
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
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.Subject;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.util.ResUtil;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

	private ArrayList mItems;
	private Context mContext;

	public RecommendAdapter(Context context, ArrayList items) {
		mContext = context;
		// The constructor stores the list without a null check, while notifyData replaces null
		// with an empty list.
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
		// Each item is cast to Subject; any other element type throws ClassCastException.
		final Subject bookshelf = (Subject) mItems.get(position);
		HotViewHolder viewholder = null;

		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.recommend_item, null);
			viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView.findViewById(R.id.image_thumbnail);
			viewholder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
        // Resetting to the default image first stops a recycled row from showing the previous
        // subject's picture while the new one loads.
        viewholder.image_thumbnail.setImageResource(R.drawable.default_thumbnail);
        PicassoUtil.loadingNetImage(mContext, bookshelf.getImageUrl1(), viewholder.image_thumbnail);
		// Concatenating with "" shows a null name as the text "null".
		viewholder.tv_title.setText(bookshelf.getName() + "");
		StringUtils.setLable(viewholder.iv_status, bookshelf.getStatus());
		// Runs on every bind with the position and the whole list, so a recycled view is adjusted
		// for its current position.
		ResUtil.setListViewPadding(convertView, position, mContext, mItems);
		return convertView;
	}

	private class HotViewHolder {
		private ImageView image_thumbnail;
		private TextView tv_title;
		private ImageView iv_status;
	}

	/**
	 * A null list becomes an empty list before the refresh, so getCount returns 0.
	 */
	public void notifyData(ArrayList<Subject> list) {
		if (list != null) {
			this.mItems = list;
		} else {
			this.mItems = new ArrayList<Subject>();
		}
		this.notifyDataSetChanged();
	}

}
