/*
 * Names a group of VideoItem entries with a numeric gid and returns its display name in Chinese,
 * Japanese or the default according to CustomLocale.getLocale. The list starts null, so
 * addVideoItem and getCount throw NullPointerException until setList supplies one.
 */
package com.dalvoto.fanxi.bean;

import android.content.Context;

import com.dalvoto.fanxi.api.CustomLocale;

import java.util.List;

public class VideoGroup {
	public String strName = "";
	public String strName_zh = "";
	public String strName_ja = "";
	public List<VideoItem> list;

	public void addVideoItem(VideoItem vi) {
		list.add(vi);
	}

	public int gid;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	/**
	 * Matches the locale code exactly, so a code such as "zh-CN" falls through to strName.
	 */
	public String getStrName(Context ctx) {

		String language = CustomLocale.getLocale(ctx);
		
		if(language.equals("zh"))
			return strName_zh;
		if(language.equals("ja"))
			return strName_ja;
		
		
		return strName;

	}

	public List<VideoItem> getList() {
		return this.list;
	}

	public void setList(List<VideoItem> mItems) {
		this.list = mItems;
	}

	public int getCount() {
		return list.size();
	}

}
