/*
 * Draws one MyViewScore per SpokenBean, showing the line score scaled to an integer and coloured
 * by band. An unscored line shows no text, and is dark gray when it is the selected index or light
 * gray otherwise. setCurSelect only records the index. noti swaps the list and triggers the redraw
 * that applies it.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.widget.MyViewScore;

import java.util.List;

public class MyProgreeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SpokenBean> list;
	/**
	 * Index of the row drawn in the darker gray; it starts at the first row.
	 */
	private int selectIndex = 0;

	public MyProgreeAdapter(List<SpokenBean> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder finalHolder;
		if (convertView == null) {
			finalHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.spoken_progree_score, null);
			convertView.setTag(finalHolder);
		} else {
			finalHolder = (ViewHolder) convertView.getTag();
		}
		// The holder starts empty, so this lookup runs on every bind, not only at inflation.
		finalHolder.myscore = (MyViewScore) convertView
				.findViewById(R.id.myscore);
		// A null or 0.0 score counts as unscored and shows no number.
		if (list.get(position).getLine_Score() != null && list.get(position).getLine_Score() != 0.0) {
			// The cast truncates: 0.856 becomes 85 and falls in the green band, while 0.004
			// becomes 0 and takes the zero branch below.
			int score = (int) (list.get(position).getLine_Score() * 100);
			finalHolder.myscore.setText(score + "");
			if(score==0){
				// A score that truncates to 0 is coloured like an unscored line, with the
				// selection deciding the gray.
				if(selectIndex==position){
					finalHolder.myscore.setDefault_color(Color.parseColor("#7f7f7f"));
				}else{
					finalHolder.myscore.setDefault_color(Color.parseColor("#f0f0f0"));
				}
				
			}else{
				// The bands are 80 to 100 green and 60 to 79 orange; anything else is red. That
				// includes 1 to 59 and values above 100, such as a line score of 1.2, which
				// becomes 120.
				if (score >= 80 && score <= 100) {
					finalHolder.myscore.setDefault_color(Color
							.parseColor(GREED));
				} else if (score >= 60 && score <= 79) {
					finalHolder.myscore.setDefault_color(Color
							.parseColor("#ff9000"));
				} else{
					finalHolder.myscore.setDefault_color(Color.parseColor(RED));
				}
			}
			
		} else {
			finalHolder.myscore.setText("");
			if(selectIndex==position){
				finalHolder.myscore.setDefault_color(Color.parseColor("#7f7f7f"));
			}else{
				finalHolder.myscore.setDefault_color(Color.parseColor("#f0f0f0"));
			}
		}
		
		return convertView;
	}

	/**
	 * Only stores the index. The colours change after the next redraw, for example through noti.
	 */
	public void setCurSelect(int nIndex) {
		selectIndex = nIndex;
	}

	/**
	 * Replaces the list without a null check; getCount then calls size() on it.
	 */
	public void noti(List<SpokenBean> list) {
		this.list = list;
		notifyDataSetChanged();

	}

	private class ViewHolder {
		private MyViewScore myscore;
	}

	private static final String RED = "#e22828";
	private static final String YELLOW = "#c68127";
	private static final String GREED = "#53aa3f";
	private static final String DEFAULT_COLOR = "#D8000000";
}
