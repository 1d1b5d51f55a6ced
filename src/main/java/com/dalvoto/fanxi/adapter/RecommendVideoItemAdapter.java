/*
 * Binds a list of VideoWithTypeBo items to rows of R.layout.adapteritem for a ListView-style
 * widget. getView reuses a recycled row through the HotViewHolder stored in its tag, or inflates a
 * new row and caches its child views there. It then fills the thumbnail, titles, duration and play
 * count from the item at that position. It also picks a different background for the final row, so
 * rows must be rebound when the list length changes.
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
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

/**
 * The list is raw, so every element must be a VideoWithTypeBo, or the cast in getView throws
 * ClassCastException.
 */
public class RecommendVideoItemAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList mItems;
	private Handler mHandler ;
	public boolean mbShowStatus=false;
	public boolean mbShowCategory=false;
	private String play;
	public RecommendVideoItemAdapter(Context context, ArrayList items) {
		mContext = context;
		mItems = items;
		// The localized play label is read once here and prefixed to every row's video count.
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
		// The id is just the position, so ids do not stay attached to an item when the list is
		// reordered or changed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotViewHolder viewholder;
		final VideoWithTypeBo bookshelf = (VideoWithTypeBo) mItems.get(position);
		// A new row is inflated only when no recycled view is offered, and its child views are
		// looked up once and cached in the tag; a recycled row takes its holder back from that
		// tag.
		if (convertView == null) {
			viewholder=new HotViewHolder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.adapteritem, null);
			viewholder.rl_view=(RelativeLayout)convertView.findViewById(R.id.rl_view);
			viewholder.tv_main_title=(TextView)convertView.findViewById(R.id.tv_main_title);
			viewholder.image_thumbnail=(ImageView)convertView.findViewById(R.id.image_thumbnail);
			viewholder.tv_child_title=(TextView)convertView.findViewById(R.id.tv_child_title);
			viewholder.tv_play_number=(TextView)convertView.findViewById(R.id.tv_play_number);
			viewholder.tv_time_play=(TextView)convertView.findViewById(R.id.tv_time_play);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		PicassoUtil.loadingNetImage(mContext, bookshelf.getPicUrl(), viewholder.image_thumbnail);
		// A marquee-ellipsized TextView scrolls only while selected, so both titles are marked
		// selected on every bind.
		viewholder.tv_main_title.setSelected(true);
		viewholder.tv_child_title.setSelected(true);
		viewholder.tv_main_title.setText(bookshelf.getTitle());
		String sub_title=bookshelf.getSubTitle();
		// A null subtitle is shown as an empty string, which also clears any text left on a
		// recycled row.
		if(sub_title==null){
			viewholder.tv_child_title.setText("");
		}else{
			viewholder.tv_child_title.setText(""+bookshelf.getSubTitle());
		}
		viewholder.tv_time_play.setText(""+bookshelf.getMovieTime());
	    viewholder.tv_play_number.setText(play+bookshelf.getVideoCount());
		// Only the last index gets the bottom background. For example, with 4 items, position 3
		// gets item_bg_bottom and positions 0 to 2 get item_bg_middle. Both branches set a
		// background, so a recycled row never keeps the wrong one.
		if (position == mItems.size()-1 )
		{
		    viewholder.rl_view.setBackgroundResource(R.drawable.item_bg_bottom);
		}
		else
		{
			viewholder.rl_view.setBackgroundResource(R.drawable.item_bg_middle);
		}
		return convertView;
	}
	private  class HotViewHolder{
		private RelativeLayout rl_view;
		private TextView tv_main_title;
		private ImageView image_thumbnail;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
	}
	private int lastPosition = 0;
}
