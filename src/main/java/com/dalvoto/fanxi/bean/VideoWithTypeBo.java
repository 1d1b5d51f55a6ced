/*
 * Serializable data holder for one video entry. It has private fields with a getter and setter for
 * each, plus a toString that prints every field. Nothing is checked or converted on the way in or
 * out. All fields are non-transient, so each value is carried along when the object is serialized.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

/**
 * 视频对象类
 */
public class VideoWithTypeBo implements Serializable {

	/**
	 * Identifiers come in mixed widths: id, videoCount and typeId are long, while videoId and
	 * parentTypeId are int. Copying a value from a long field into an int one needs an explicit
	 * cast and can lose high bits.
	 */
	private long id;
	private String title;
	private String subTitle;
	private String videoUrl;
	private String picUrl;
	private String movieTime;
	private int videoId;
	private long videoCount;
	private long typeId;
	private int unitLevel;
	private int resourceType;
	private int fileType;
	private int parentTypeId;
	private int order;
	private String mobileVideo;
	private String rawVideo;
	private String demoPic;
	private int resourceStatus;
	/**
	 * Both start at 0, which is also the Java default for an int field. A new object reports 0 for
	 * status and studyStatus until a setter runs.
	 */
	private int status = 0;
	private int studyStatus = 0; // 学习状态

	public int getResourceStatus() {
		return resourceStatus;
	}

	public void setResourceStatus(int resourceStatus) {
		this.resourceStatus = resourceStatus;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getMovieTime() {
		return movieTime;
	}

	public void setMovieTime(String movieTime) {
		this.movieTime = movieTime;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public long getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(long videoCount) {
		this.videoCount = videoCount;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public int getUnitLevel() {
		return unitLevel;
	}

	public void setUnitLevel(int unitLevel) {
		this.unitLevel = unitLevel;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getParentTypeId() {
		return parentTypeId;
	}

	public void setParentTypeId(int parentTypeId) {
		this.parentTypeId = parentTypeId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getMobileVideo() {
		return mobileVideo;
	}

	public void setMobileVideo(String mobileVideo) {
		this.mobileVideo = mobileVideo;
	}

	public String getRawVideo() {
		return rawVideo;
	}

	public void setRawVideo(String rawVideo) {
		this.rawVideo = rawVideo;
	}

	public String getDemoPic() {
		return demoPic;
	}

	public void setDemoPic(String demoPic) {
		this.demoPic = demoPic;
	}


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStudyStatus() {
		return studyStatus;
	}

	/**
	 * The parameter is named status, but the value is stored in studyStatus, not in the status
	 * field. The two stay independent, so setting one never changes the other.
	 */
	public void setStudyStatus(int status) {
		this.studyStatus = status;
	}

	/**
	 * Built by string concatenation, so a null String field prints as the word null rather than
	 * throwing. The order follows the field declarations except resourceStatus, which appears just
	 * before status.
	 */
	@Override
	public String toString() {
		return "VideoWithTypeBo [id=" + id + ", title=" + title + ", subTitle="
				+ subTitle + ", videoUrl=" + videoUrl + ", picUrl=" + picUrl
				+ ", movieTime=" + movieTime + ", videoId=" + videoId
				+ ", videoCount=" + videoCount + ", typeId=" + typeId
				+ ", unitLevel=" + unitLevel + ", resourceType=" + resourceType
				+ ", fileType=" + fileType + ", parentTypeId=" + parentTypeId
				+ ", order=" + order + ", mobileVideo=" + mobileVideo
				+ ", rawVideo=" + rawVideo + ", demoPic=" + demoPic
				+ ", resourceStatus=" + resourceStatus + ", status=" + status + ", studyStatus=" + studyStatus +"]";
	}

}
