/*
 * Handles clicks in a list of recommended videos. The tapped VideoWithTypeBo is copied into a new
 * BookShelf and handed, with the stored type string, to Play_SDK.setPlaySDK.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.util.Play_SDK;

import java.util.ArrayList;

public class RecommendItemListener implements AdapterView.OnItemClickListener {
	private Context mParentContext;
	private ArrayList<VideoWithTypeBo> mItems;
	private int mDialogId;
	private String mStrType;

	public RecommendItemListener(Context context, int dialogId) {
		mParentContext = context;
		mDialogId = dialogId;
	}

	public RecommendItemListener(Context context,
			ArrayList<VideoWithTypeBo> curList, String strType) {
		mParentContext = context;
		mItems = curList;
		mStrType = strType;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks the item up by adapter position, so mItems must follow the same order as the rows.
		// Null entries are ignored.
		VideoWithTypeBo curItem = mItems.get(position);
		if (curItem != null) {
			BookShelf newItem = new BookShelf();
			newItem.fromTypeBo(curItem);
			Play_SDK.setPlaySDK(newItem, mParentContext, mStrType);
		}
	}
}
