/*
 * Describes one playable video with picture and video urls, titles in three languages, a level, a
 * type and a time. FromPreview fills an instance from a PreviewItem and adds a title fallback and
 * a level mapping. getTitle then picks the title matching the exact locale code from CustomLocale,
 * "zh" or "ja", and otherwise returns the default title.
 */
package com.dalvoto.fanxi.bean;

import android.content.Context;

import com.dalvoto.fanxi.api.CustomLocale;

public class VideoItem implements EcBaseBean{

	public int id;
	public String picUrl;
	public String defaultPic;
	public String videoUrl;
	public String title_zh = "";
	public String title_ja = "";
	public String title = "";
	public int level;
	public int nType;
	public int nTime;

	/**
	 * Copies the shared fields, sets nType to 6 for every item built this way, and maps the
	 * preview's nType text "Easy", "Medium" and "Hard" to level 0, 1 and 2. Any other text leaves
	 * level unchanged (0 on a new object), and a null pitem.nType throws NullPointerException;
	 * nTime is not touched.
	 */
	public void FromPreview(PreviewItem pitem) {
		id = pitem.id;
		picUrl = pitem.picUrl;
		defaultPic = pitem.defaultPic;
		videoUrl = pitem.videoUrl;
		title_zh = pitem.title_zh;
		title_ja = pitem.title_ja;
		title = pitem.title;

		// Only the Chinese title falls back to the default title; title_ja keeps whatever the
		// preview held.
		if (title_zh == null || title_zh.equals(""))
			title_zh = title;

		nType = 6;
		if (pitem.nType.equals("Easy"))
			level = 0;
		else if (pitem.nType.equals("Medium"))
			level = 1;
		else if (pitem.nType.equals("Hard"))
			level = 2;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDefaultPic() {
		return defaultPic;
	}

	public void setDefaultPic(String defaultPic) {
		this.defaultPic = defaultPic;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Example: after FromPreview with title "Hello" and an empty title_zh, title_zh becomes
	 * "Hello", so a "zh" locale returns "Hello".
	 */
	public String getTitle(Context ctx) {
		
		String language = CustomLocale.getLocale(ctx);
		
		if(language.equals("zh"))
			return title_zh;
		else if(language.equals("ja"))
			return title_ja;
		return title;

	}

	public int getnTime() {
		return nTime;
	}

	public void setnTime(int nTime) {
		this.nTime = nTime;
	}

	public int getnType() {
		return nType;
	}

	public void setnType(int nType) {
		this.nType = nType;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTitle_zh() {
		return title_zh;
	}

	public void setTitle_zh(String title_zh) {
		this.title_zh = title_zh;
	}

}
