/*
 * Shows Subject entries as tiles with an image, a name and a status label, limited to the first
 * four subjects. Images load through PicassoUtil into a MyImageView, the label comes from
 * StringUtils.setLable, and views are recycled through a ViewHolder. A null list, whether passed
 * at construction or to notifyDataSetChanged(List), becomes an empty list.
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
import com.dalvoto.fanxi.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class Hot_Subject_Adapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Subject> list_Subject;

	public Hot_Subject_Adapter(List<Subject> list_Subject, Context context) {
		if (list_Subject != null)
			this.list_Subject = list_Subject;
		else
			this.list_Subject = new ArrayList<Subject>();

		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	// Shows at most four subjects
	@Override
	public int getCount() {
		// With ten subjects only positions 0 to 3 are requested, so the rest of the list is never
		// bound to a view.
		return Math.min(4, list_Subject.size());
	}

	@Override
	public Object getItem(int position) {
		return list_Subject.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.hot_item_bookshelf, null);
			holder.hot_item_bookshelf_iv=(MyImageView) convertView.findViewById(R.id.hot_item_bookshelf_iv);
			holder.hot_item_bookshelf_tv = (TextView) convertView.findViewById(R.id.hot_item_bookshelf_tv);
			holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 PicassoUtil.loadingNetImage(context, list_Subject.get(position).getImageUrl(), holder.hot_item_bookshelf_iv);
		 // A null name shows as the text "null" because of the string concatenation.
		 holder.hot_item_bookshelf_tv.setText(""+ list_Subject.get(position).getName());
		 StringUtils.setLable(holder.iv_label,list_Subject.get(position).getStatus());
		return convertView;
	}

	/**
	 * Swaps the list by reference and redraws; the four-item cap in getCount applies to the new
	 * list too.
	 */
	public void notifyDataSetChanged(List<Subject> list) {
		if (list != null)
			this.list_Subject = list;
		else
			list_Subject = new ArrayList<Subject>();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private MyImageView hot_item_bookshelf_iv;
		private TextView hot_item_bookshelf_tv;
		private ImageView iv_label;
	}
}
