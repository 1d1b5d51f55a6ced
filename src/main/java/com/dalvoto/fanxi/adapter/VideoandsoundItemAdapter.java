/*
 * Binds a list of BookShelf entries to rows built from the videoandsoundadapteritem layout. A row
 * view is inflated only when no recycled one is passed in, and its child views are kept in a
 * holder stored as the view's tag. getView then fills the title, subtitle, duration and a
 * play-count label, and picks a thumbnail from the entry's picture URL or a bundled placeholder.
 * Each item's position doubles as its id.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

public class VideoandsoundItemAdapter extends BaseAdapter {
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	private Context mContext;
	private Handler mHandler;
	private ArrayList mItems;
	private String play;
	private class HotViewHolder {
		private TextView tv_main_title;
		private TextView tv_file_type;
		private ImageView image_thumbnail;
		private TextView tv_time_play;
		private TextView tv_child_title;
		private TextView tv_play_number;
	}
	public VideoandsoundItemAdapter(Context context, ArrayList items) {
		super();
		mContext = context;
		mItems = items;
		// The play label is resolved once here and prepended to each row's count, so a count of 12
		// shows as that string followed by "12".
		play = mContext.getResources().getString(R.string.play);
	}
	public int getCount() {
		return mItems.size();
	}
	public Object getItem(int position) {
		return mItems.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		HotViewHolder viewholder;
		BookShelf bookshelf = (BookShelf) mItems.get(position);
		// Reusing the tag works only because every row view passed back here was created in this
		// branch with its holder attached.
		if(convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.videoandsoundadapteritem, null);
			viewholder.tv_main_title= (TextView)convertView.findViewById(R.id.tv_main_title);
			viewholder.image_thumbnail= (ImageView)convertView.findViewById(R.id.image_thumbnail);
			viewholder.tv_child_title= (TextView)convertView.findViewById(R.id.tv_child_title);
			viewholder.tv_play_number= (TextView) convertView.findViewById(R.id.tv_play_number);
			viewholder.tv_time_play = (TextView) convertView.findViewById(R.id.tv_time_play);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// A TextView with marquee ellipsizing scrolls only while selected, so long titles and
		// subtitles can scroll.
		viewholder.tv_main_title.setSelected(true);
		viewholder.tv_child_title.setSelected(true);
		viewholder.tv_main_title.setText(bookshelf.getTitle());
		viewholder.tv_child_title.setText(""+bookshelf.getUnitDescription());
		String time = bookshelf.getMovieTime();
		// A null time is cleared on purpose, so a recycled row does not keep the previous entry's
		// duration.
		if (time == null) {
			viewholder.tv_time_play.setText("");
		} else {
			viewholder.tv_time_play.setText(""+bookshelf.getMovieTime());
		}
		viewholder.tv_play_number.setText(play+bookshelf.getVideoCount());
		int ResourceType = bookshelf.getResourceType();
		// Resource type 1 loads its URL without checking it. Other types check for a null or empty
		// URL and fall back to the placeholder, which also replaces a recycled row's old image.
		if (ResourceType == 1) {
			PicassoUtil.loadingNetImage(mContext, bookshelf.getPicUrl(),viewholder.image_thumbnail);
		} else {
			String imageurl = bookshelf.getPicUrl();
			if (imageurl != null && !imageurl.equals("") && !imageurl.equals(null)) {
				PicassoUtil.loadingNetImage(mContext, imageurl, viewholder.image_thumbnail);
			} else {
				viewholder.image_thumbnail.setImageResource(R.drawable.pic_voice);
			}
		}
		bookshelf.getFileType();
		return convertView;
	}
}
