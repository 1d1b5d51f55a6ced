/*
 * Groups one video type's id and name with the videos of that type, and add appends a video to
 * that list in place. The list starts as an empty ArrayList, but the three-argument constructor
 * and setVideos store the reference they are given, so add then appends to the caller's own list
 * and throws NullPointerException if null was passed.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频类型+多个资源
 *
 */
public class TypeAndResourceBo  implements Serializable {
	public long typeId; // 视频类型id
	public String typeName; // 视频类型名称
	public List<VideoWithTypeBo> videos = new ArrayList<VideoWithTypeBo>(); // 视频资源List

	public TypeAndResourceBo() {};
	
	public TypeAndResourceBo(long typeId, String typeName,
			List<VideoWithTypeBo> videos) {
		super();
		this.typeId = typeId;
		this.typeName = typeName;
		this.videos = videos;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public List<VideoWithTypeBo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoWithTypeBo> videos) {
		this.videos = videos;
	}
	public void add(VideoWithTypeBo video){
		videos.add(video);
	}

	@Override
	public String toString() {
		return "TypeAndResourceBo [typeId=" + typeId + ", typeName=" + typeName
				+ ", videos=" + videos + "]";
	}

}
