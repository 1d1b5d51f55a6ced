/*
 * Lists BookShelf courses. Each row shows an icon loaded through PicassoUtil, the title, the name
 * as a description, a status view when status is 1, and a "new" label whose image depends on the
 * device language. Views are reused through a holder kept in the tag. notifyData replaces the list
 * (null becomes empty) and asks the list to redraw.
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
import com.dalvoto.fanxi.util.ResUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 已购课程和推荐课程
 */

public class CourseItemAdapter extends BaseAdapter {

	private Context mContext;
	public boolean mbShowStatus = false;
	public boolean mbShowCategory = false;
	private ArrayList mItems;
	boolean isFirstTop = true;
	boolean isFirstBottom = true;
	String price;
	String priceHw;
	private Handler mHandler;
	
	/**
	 * Both price strings are read from resources once, at construction.
	 */
	public CourseItemAdapter(Context context, ArrayList items) {
		mContext = context;
		mItems = items;
		price=mContext.getResources().getString(R.string.price);
		priceHw=mContext.getResources().getString(R.string.priceHW);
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
		// The raw list is cast per row, so it must hold only BookShelf objects or getView throws
		// ClassCastException.
		final BookShelf bookshelf = (BookShelf) mItems.get(position);
		if (convertView == null) {
			viewholder = new HotViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.courseitem, null);
			viewholder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewholder.image_thumbnail = (ImageView) convertView
					.findViewById(R.id.image_thumbnail);
			viewholder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewholder.tv_desc = (TextView) convertView
					.findViewById(R.id.tv_desc);
			viewholder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewholder.tv_discont_price=(TextView) convertView
					.findViewById(R.id.tv_discont_price);
			viewholder.tv_price_show=(TextView) convertView
					.findViewById(R.id.tv_price_show);
			viewholder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		viewholder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
		PicassoUtil.loadingBookShelflist(mContext, bookshelf.getUnlockiconUrl(),
				viewholder.image_thumbnail);
		viewholder.tv_title.setText("" + bookshelf.getTitle());
		// Visibility is set in both branches because a recycled row keeps the visibility it had
		// for its previous item.
		if (bookshelf.getStatus() == 1) {
			viewholder.tv_status.setVisibility(View.VISIBLE);
		} else {
			viewholder.tv_status.setVisibility(View.GONE);
		}

		viewholder.tv_desc.setText("" + bookshelf.getName());
		// getLanguage returns only the language code, so every Chinese locale, whatever its
		// region, matches "zh" and gets label_new2.
		String lan = Locale.getDefault().getLanguage();
		if ("zh".equals(lan)) {
			viewholder.iv_label.setImageResource(R.drawable.label_new2);	
		} else {
			viewholder.iv_label.setImageResource(R.drawable.label_new);
		}
		
		// The label shows only when label_status is exactly 0; any other value hides it.
		if(bookshelf.getLabel_status()==0){
			viewholder.iv_label.setVisibility(View.VISIBLE);
		}else{
			viewholder.iv_label.setVisibility(View.GONE);
		}
		
		
		// Padding is applied last, from the row's position and the whole list.
		ResUtil.setListViewPadding(convertView, position, mContext, mItems);
		return convertView;
	}

	public void notifyData(ArrayList<BookShelf> items) {
		// A null list becomes an empty one, so getCount stays valid after the swap.
		if (items != null) {
			mItems = items;
		} else {
			mItems = new ArrayList<BookShelf>();
		}
		notifyDataSetChanged();
	}

	private class HotViewHolder {
		private TextView tv_title;
		private ImageView image_thumbnail;
		private TextView tv_price;
		private TextView tv_desc;
		private TextView tv_status;
		private TextView tv_discont_price;
		private TextView tv_price_show;
		private ImageView iv_label;
	}
}
