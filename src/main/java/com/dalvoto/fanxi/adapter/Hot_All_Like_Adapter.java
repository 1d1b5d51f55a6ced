package com.dalvoto.fanxi.adapter;

import android.content.Context;

import com.dalvoto.fanxi.bean.VideoWithTypeBo;

import java.util.ArrayList;
import java.util.List;

/**
 * The "everybody watches" grid of the home tab: video rows as RecommendVideoItemAdapter draws them.
 */
public class Hot_All_Like_Adapter extends RecommendVideoItemAdapter {

	public Hot_All_Like_Adapter(List<VideoWithTypeBo> list, Context context) {
		super(context, new ArrayList<VideoWithTypeBo>(list));
	}
}
