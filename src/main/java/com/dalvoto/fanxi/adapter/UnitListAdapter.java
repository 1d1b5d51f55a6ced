/*
 * Binds BookUnit items to rows of R.layout.unit_item, labelling each row with its one-based unit
 * number and the unit description. A status image is shown only for units whose status equals 1.
 * Text colours and image visibility are reset on every bind, so a recycled row carries nothing
 * over from the unit it showed before.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookUnit;

import java.util.ArrayList;

public class UnitListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BookUnit> mItems;
	//已学习到第几课
	private int mCompeleteUnit;

	public UnitListAdapter(Context context, ArrayList<BookUnit> items,int mCompeleteUnit) {
		mContext = context;
		mItems = items;
		// The completed-unit count is stored at construction and is not read by getView.
		this.mCompeleteUnit=mCompeleteUnit;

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
		HotViewHolder viewholder;
		final BookUnit info = (BookUnit) mItems.get(position);
		if (convertView == null) {
			viewholder=new HotViewHolder();
			convertView =LayoutInflater.from(mContext).inflate(R.layout.unit_item, null);
            viewholder.tv_unitlevel=(TextView)convertView.findViewById(R.id.tv_unitlevel);
            viewholder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
            viewholder.tv_unittitle=(TextView)convertView.findViewById(R.id.tv_unittitle);
			convertView.setTag(viewholder);
		} else {
			viewholder = (HotViewHolder) convertView.getTag();
		}
		// The label comes from the position, not from the unit, so the item at index 0 reads 单元1
		// and reordering the list renumbers the units.
		viewholder.tv_unitlevel.setText("单元"+(position+1));
		viewholder.tv_unittitle.setText(info.getUnitDescription().trim());
		// Colours are set on every bind, so any colour set elsewhere on a recycled row is
		// overwritten.
		viewholder.tv_unitlevel.setTextColor(0xffffffff);
        viewholder.tv_unittitle.setTextColor(Color.parseColor("#D8000000"));
        // Only status 1 shows the image; every other value hides it with GONE, which also removes
        // the space it takes up.
        if (mItems.get(position).getUnitStatus() == 1) {
            viewholder.iv_status.setVisibility(View.VISIBLE);
        }
        else
        {
            viewholder.iv_status.setVisibility(View.GONE);
        }
		return convertView;
	}
	private  class HotViewHolder{
		private TextView tv_unitlevel;
		private TextView tv_unittitle;
		private ImageView iv_status;

	}
}
