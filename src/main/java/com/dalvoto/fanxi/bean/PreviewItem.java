package com.dalvoto.fanxi.bean;

/**
 * 预览视频条目，VideoItem.FromPreview 由它生成
 */
public class PreviewItem {
	public int id;
	public String picUrl;
	public String defaultPic;
	public String videoUrl;
	public String title_zh;
	public String title_ja;
	public String title;
	public String nType; // "Easy", "Medium" 或 "Hard"
}
