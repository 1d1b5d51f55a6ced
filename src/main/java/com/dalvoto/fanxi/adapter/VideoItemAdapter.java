/*
 * Binds video rows from R.layout.videoitem in one of two modes, fixed when the adapter is created.
 * In bookshelf mode the list holds BookShelf objects used as they are. Otherwise it holds
 * VideoWithTypeBo objects, each converted into a new BookShelf on every bind. getView reuses
 * recycled rows through the HotViewHolder in their tag and fills the thumbnail and titles. In
 * bookshelf mode it hides the status badge; in the other mode it sets the badge's drawable.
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
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

public class VideoItemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is raw, and its element type must match the mode flag, or the cast in getView
	 * throws ClassCastException.
	 */
	private ArrayList mItems;
	private Handler mHandler ;
	public boolean mbShowStatus=false;
	public boolean mbShowCategory=false;
	private String play;
	private boolean mbBookShelf=false;
	public VideoItemAdapter(Context context, ArrayList items,boolean bBookShelf) {
		mContext = context;
		mItems = items;
		play=mContext.getResources().getString(R.string.play);
        // The mode cannot be changed after construction, so within one adapter the status badge is
        // either always hidden or never hidden.
        mbBookShelf=bBookShelf;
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
		// Ids equal positions and do not follow items across list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotViewHolder viewholder;
		BookShelf bookshelf;
		// In bookshelf mode the list element itself is bound. Otherwise a fresh copy is made, and
		// changes to it never reach the list.
		if(mbBookShelf){
			bookshelf=(BookShelf)mItems.get(position);
		}else{
			bookshelf=new BookShelf();
			bookshelf.fromTypeBo((VideoWithTypeBo)mItems.get(position));
		}
		// Child views are looked up only when a row is newly inflated. A recycled row takes its
		// cached holder from the tag.
		if (convertView == null) {
			viewholder=new HotViewHolder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.videoitem, null);
			viewholder.tv_main_title=(TextView)convertView.findViewById(R.id.tv_title);
			viewholder.iv_video=(ImageView)convertView.findViewById(R.id.iv_video);
			viewholder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			viewholder.tv_child_title=(TextView)convertView.findViewById(R.id.tv_subtitle);
			viewholder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
        
        
        
		PicassoUtil.loadingBookShelf(mContext, bookshelf.getPicUrl(), viewholder.iv_video);
		// Both titles are marked selected, which a marquee-ellipsized TextView needs before it
		// will scroll.
		viewholder.tv_main_title.setSelected(true);
		viewholder.tv_child_title.setSelected(true);
		viewholder.tv_main_title.setText(bookshelf.getTitle());
		String sub_title=bookshelf.getSubTitle();
		
		// A null subtitle becomes an empty string, clearing leftover text on a recycled row.
		if(sub_title==null){
			viewholder.tv_child_title.setText("");
		}else{
			viewholder.tv_child_title.setText(""+bookshelf.getSubTitle());
		}
		if (mbBookShelf)
		{
		    viewholder.tv_status.setVisibility(View.GONE);
		}else{
		    // The text is cleared so that only the background shows. Of the two background calls,
		    // the later drawable is the one left on the view.
		    viewholder.tv_status.setText("");
            viewholder.tv_status.setBackgroundResource(R.drawable.bofang);
            viewholder.tv_status.setBackgroundResource(R.drawable.yibofang);
		}
		if (position != 0)
		{
			mItems.size();
		}
		return convertView;
	}
	private  class HotViewHolder{
		private RelativeLayout item_layout;
		private TextView tv_main_title;
		private ImageView iv_video;
		private TextView tv_child_title;
		private TextView tv_time_play;
		private TextView tv_status;
	}
}
