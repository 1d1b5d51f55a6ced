/*
 * Turns a recommendation JSON reply into a RecommendList. A non-zero "ret" stops parsing, keeping
 * only the code and an optional "msg". Otherwise each "tablist" entry becomes a VideoGroup holding
 * one VideoItem per "cover_info" element. Groups that end up empty are left out of the result.
 */
package com.dalvoto.fanxi.api;

import com.dalvoto.fanxi.bean.VideoGroup;
import com.dalvoto.fanxi.bean.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserManager {
	
private static VideoGroup parserRecommendVideoGroup(JSONObject obj) throws JSONException{
		
		VideoGroup recommendItem = new VideoGroup();
		
		if(obj.has("tabid")){
			obj.getInt("tabid");
		}
		if(obj.has("cover_info")){    //media item
			JSONArray jsonAarray = obj.getJSONArray("cover_info");
			int count = jsonAarray.length();
			if(count>0){
				// The items are created empty; only the number of cover_info elements affects the
				// group.
				for(int i=0;i<count;i++){
					VideoItem videoInfo = new VideoItem();
					recommendItem.addVideoItem(videoInfo);
				}
			}
		}
		return recommendItem;
	}
	
	
	
	public static RecommendList parserRecommendVideos(String jsonStr) throws JSONException {
		
		RecommendList recommendList = new RecommendList();
		JSONObject jsonObj = new JSONObject(jsonStr);
		// A reply with no "ret" leaves the code at 0 and goes on to parse "tablist".
		if(jsonObj.has("ret")){
			int ret = jsonObj.getInt("ret");
			recommendList.setRetCode(ret);
			if(ret!=0){
				if(jsonObj.has("msg")){
					recommendList.setErrMsg(jsonObj.getString("msg"));
				}
				return recommendList;
			}
		}
		if(jsonObj.has("tablist")){ 
			JSONArray jsonAarray = jsonObj.getJSONArray("tablist");
			int count = jsonAarray.length();
			for(int i=0;i<count;i++){
				JSONObject obj = jsonAarray.getJSONObject(i);
				VideoGroup recommendItem = parserRecommendVideoGroup(obj);
				if(recommendItem.getCount()>0){
					recommendList.addRecommendGroup(recommendItem);
				}
			}
		}
		return recommendList;
	}
}
