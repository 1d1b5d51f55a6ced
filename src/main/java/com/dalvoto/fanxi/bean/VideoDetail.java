/*
 * A read-only video detail: dialogue id, content, detail, duration text and resource id. It is
 * filled through the no-argument constructor, and toString shows every field.
 */
package com.dalvoto.fanxi.bean;

/**
 * 视频讲解详情：由 video/getVideoDetail 返回，Gson 按字段名填充。
 * during 是时长字符串（如 "01:30"），resourceId 即所请求的视频 Id。
 */
public class VideoDetail {

	private long dialogueId;

	private String content;

	private String detail;

	/**
	 * Stored as text, not milliseconds. For example, StringUtils.string2Long turns "01:30" into 90
	 * seconds, that is 90000.
	 */
	private String during;

	private long resourceId;

	public VideoDetail() {
	}

	public long getDialogueId() {
		return dialogueId;
	}

	public String getContent() {
		return content;
	}

	public String getDetail() {
		return detail;
	}

	public String getDuring() {
		return during;
	}

	public long getResourceId() {
		return resourceId;
	}

	@Override
	public String toString() {
		return "VideoDetail [dialogueId=" + dialogueId + ", content=" + content + ", detail=" + detail
				+ ", during=" + during + ", resourceId=" + resourceId + "]";
	}
}
