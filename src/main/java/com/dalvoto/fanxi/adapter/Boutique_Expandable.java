/*
 * Backs an ExpandableListView with a list of group titles and, for each group, a list of BookShelf
 * children, where group i's children are map_child.get(i). Group rows show only a title. Child
 * rows show a picture, title, subtitle, running time and a play-count line. Tapping a child hands
 * that entry, the context and the type string given to the constructor to Play_SDK.setPlaySDK.
 * Null group or child lists become empty lists, so the adapter never holds null.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.util.Play_SDK;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 电影和有声读物listview列表适配器
 * 
 */

public class Boutique_Expandable extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private LinkedList<String> map_group;	
	private List<List<BookShelf>> map_child;	
	private Context mContext;
	/**
	 * Type string that is passed unchanged to Play_SDK on every child tap.
	 */
	private String mStrType="";
	private String play;
	public Boutique_Expandable(String strType, Context context,
			LinkedList<String> group, List<List<BookShelf>> child) {
		this.mContext = context;
		this.mStrType=strType;
		inflater = LayoutInflater.from(context);
		if (group != null) {
			this.map_group = group;
		} else {
			map_group = new LinkedList<String>();
		}
		if (child != null) {
			this.map_child = child;
		} else {
			map_child = new ArrayList<List<BookShelf>>();
		}
		// Label read once and prefixed to each child's video count.
		play =  mContext.getResources().getString(R.string.play);
	}

	// 取得分组的数量
	@Override
	public int getGroupCount() {
		return map_group.size();
	}

	// 取得分组下元素的数量
	@Override
	public int getChildrenCount(int groupPosition) {
		// The group position indexes map_child directly, so map_child must hold at least as many
		// lists as map_group has titles, or this throws IndexOutOfBoundsException.
		return map_child.get(groupPosition).size();
	}

	// 取得与给的定组关联的数据
	@Override
	public Object getGroup(int groupPosition) {
		return map_group.get(groupPosition);
	}

	// 取得与给定组中的定子项关联的数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map_child.get(groupPosition).get(childPosition);
	}

	// 取得给定分组的ID
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 取得给定分组中给定子视图的ID
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs restart at 0 in every group, so a child ID is unique only within its own
		// group.
		return childPosition;
	}

	// 组和子ID并不稳定，返回false
	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 取得显示给定分组的视图,这个方法仅返回分组的视图对象
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_expandable_title,
					null);
			groupHolder = new GroupViewHolder();
			groupHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_group_child);
			groupHolder.tv_group_title_sub = (TextView) convertView
					.findViewById(R.id.tv_group_title_sub);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// The subtitle view is hidden for every group; only the title text is filled in.
		groupHolder.tv_group_title_sub.setVisibility(View.GONE);
		groupHolder.tv_title.setText("" + map_group.get(groupPosition).toString());
		return convertView;
	}

	// 取得一个视图显示给定孩子的数据，这个方法仅返回子项的View对象
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Captured as final so the click listener below can reach the entry this row is bound to.
		final BookShelf bookshelf=map_child.get(groupPosition).get(childPosition);
		ChildViewHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = inflater
					.inflate(R.layout.videoandsoundadapteritem, null);
			childHolder.image_thumbnail = (ImageView) convertView
					.findViewById(R.id.image_thumbnail);
			childHolder.tv_main_title = (TextView) convertView
					.findViewById(R.id.tv_main_title);
			childHolder.tv_child_title = (TextView) convertView
					.findViewById(R.id.tv_child_title);
			childHolder.tv_play_number = (TextView) convertView
					.findViewById(R.id.tv_play_number);
			childHolder.tv_time_play=(TextView) convertView
					.findViewById(R.id.tv_time_play);
			childHolder.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Both branches set a background because a recycled view keeps whatever background it had
		// for the row it showed before. The last child gets the bottom drawable and every other
		// child gets the middle one.
		if (isLastChild) {
			childHolder.item_layout
					.setBackgroundResource(R.drawable.item_bg_bottom);
		} else {
			childHolder.item_layout
					.setBackgroundResource(R.drawable.item_bg_middle);
		}
		PicassoUtil.loadingNetImage(mContext,
				map_child.get(groupPosition).get(childPosition).getPicUrl(),
				childHolder.image_thumbnail);
		childHolder.tv_main_title.setText(
						map_child.get(groupPosition).get(childPosition)
								.getTitle());
		String char_title=map_child.get(groupPosition).get(childPosition).getSubTitle();
		// A null subtitle is shown as empty text; concatenating null with "" would display the
		// word "null".
		if (char_title==null) {
			childHolder.tv_child_title.setText("");
			
		}else{
			childHolder.tv_child_title.setText(""
					+ map_child.get(groupPosition).get(childPosition)
							.getSubTitle());
		}
		// Concatenation with "" turns the movie time into text whatever type getMovieTime returns.
		childHolder.tv_time_play.setText("" + map_child.get(groupPosition).get(childPosition)
				.getMovieTime());
		// The play label comes first, then the count, with nothing added between them.
		childHolder.tv_play_number
				.setText(play + ""
						+ map_child.get(groupPosition).get(childPosition)
								.getVideoCount());
		// A new listener is set on every bind, so a recycled view plays the entry it currently
		// shows, not the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Play_SDK.setPlaySDK(bookshelf, mContext, mStrType);

			}
		});
		return convertView;
	}

	// 是否选中指定位置上的子项
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupViewHolder {
		private TextView tv_title;
		private TextView tv_group_title_sub;
	}

	private class ChildViewHolder {
		private RelativeLayout item_layout;
		private ImageView image_thumbnail;
		private TextView tv_main_title;
		private TextView tv_child_title;
		private TextView tv_play_number;
		private TextView tv_time_play;
	}

}
