/*
 * Feeds a grid with one cell per video, showing the video's picture (loaded through PicassoUtil)
 * and its title. Cells are recycled through a tagged ViewHolder, so each inflated cell looks up
 * its two child views only once. The list is held by reference and replaced whole by
 * notifyDataSetChanged(List). Both the constructor and that method turn null into an empty list,
 * so getCount always has a list to size.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video cells of one type row on the home tab: picture and title.
 */
public class Hot_Type_Video_GridView_Adapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater mInflater;
	/**
	 * Never null, because both places that assign it replace null with an empty list.
	 */
	private List<VideoWithTypeBo> list;

	public Hot_Type_Video_GridView_Adapter(Context context, List<VideoWithTypeBo> list) {
		this.context = context;
		this.list = list != null ? list : new ArrayList<VideoWithTypeBo>();
		mInflater = LayoutInflater.from(context);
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
		// The position serves as the id, so an item's id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The cell is inflated without a parent, so the layout_ attributes of its root are not
			// applied.
			convertView = mInflater.inflate(R.layout.hot_item_bookshelf, null);
			holder.hot_item_bookshelf_iv = (MyImageView) convertView.findViewById(R.id.hot_item_bookshelf_iv);
			holder.hot_item_bookshelf_tv = (TextView) convertView.findViewById(R.id.hot_item_bookshelf_tv);
			convertView.setTag(holder);
		} else {
			// A recycled cell already carries the holder that was set in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		VideoWithTypeBo video = list.get(position);
		PicassoUtil.loadingNetImage(context, video.getPicUrl(), holder.hot_item_bookshelf_iv);
		// Concatenating with "" shows a null title as the text "null".
		holder.hot_item_bookshelf_tv.setText("" + video.getTitle());
		return convertView;
	}

	/** Replaces the list, null meaning empty, and redraws. */
	public void notifyDataSetChanged(List<VideoWithTypeBo> list) {
		this.list = list != null ? list : new ArrayList<VideoWithTypeBo>();
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private MyImageView hot_item_bookshelf_iv;
		private TextView hot_item_bookshelf_tv;
	}
}
