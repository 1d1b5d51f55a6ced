/*
 * Holds a parsed recommendation reply, filled by ParserManager: the return code, an optional error
 * message and the list of video groups.
 */
package com.dalvoto.fanxi.api;

import com.dalvoto.fanxi.bean.VideoGroup;

import java.util.ArrayList;

public class RecommendList {
	private String errMsg;
	private int retCode;
	/**
	 * The list is created up front, so groups can be added and counted before any are parsed.
	 */
	private ArrayList<VideoGroup> recommendItems = new ArrayList<VideoGroup>(); 
	
	public RecommendList(){
		
	}

	
	public void addRecommendGroup(VideoGroup recommedGroup){
		recommendItems.add(recommedGroup);
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	public VideoGroup getRecommedGroup(int index) {
		return recommendItems.get(index);
	}

	public int getRecommendGroupCount() {
		return recommendItems.size();
	}

	/**
	 * Returns the live list itself, so callers' changes affect this object.
	 */
	public ArrayList<VideoGroup> getRecommendGroupList() {
		return recommendItems;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	
}
