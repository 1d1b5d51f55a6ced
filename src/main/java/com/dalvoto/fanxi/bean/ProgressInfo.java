package com.dalvoto.fanxi.bean;

/**
 * Progress values are strings, and dialogId is an int, not a long as in Score.
 */
public class ProgressInfo {
	//观看进度
	public String strProgressWatch; 
	//跟读进度
	public String strProgressSpeak;
	//学习进度
	public String strProgressLearn;
	
	//情景id
	public int  dialogId;	
}
