/*
 * Feeds a ListView with Game rows. Each row shows a network thumbnail and a title made of the
 * game's month, the localized month string and the game's name. Rows reuse inflated views through
 * a holder kept in the view's tag, and notifyData swaps the backing list and redraws.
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
import com.dalvoto.fanxi.bean.Game;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.util.ResUtil;

import java.util.ArrayList;

/**
 * 班级活动列表
 */

public class ActivityListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList mItems;
	private String month;
	
	public ActivityListAdapter(Context context, ArrayList items) {
		mContext = context;
		mItems = items;
		// The month string is read once here rather than on every getView call, and is placed
		// between getMonth() and getName() in each title.
		this.month =mContext.getResources().getString(R.string.month);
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
		final Game game = (Game) mItems.get(position);
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_item, null);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView
					.findViewById(R.id.image_thumbnail);

			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The default thumbnail is set before the network load, so a recycled row does not keep
		// showing the previous row's picture while the new one arrives.
		viewholder.image_thumbnail
				.setImageResource(R.drawable.default_thumbnail);
		PicassoUtil.loadingNetImage(mContext, game.getImageUrl(),
				viewholder.image_thumbnail);
		viewholder.tv_title.setText(game.getMonth()+ month +game.getName());
		ResUtil.setListViewPadding(convertView, position, mContext, mItems);
		return convertView;
	}

	public void notifyData(ArrayList<Game> items) {
		// A null list becomes an empty one, so getCount and getView keep working after the swap.
		if (items != null) {
			mItems = items;
		} else {
			mItems = new ArrayList<Game>();
		}
		notifyDataSetChanged();
	}

	private class HotViewHolder {
		private TextView tv_title;
		private ImageView image_thumbnail;

	}

}
