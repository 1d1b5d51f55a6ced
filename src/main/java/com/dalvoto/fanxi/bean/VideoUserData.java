/*
 * Records one user's speaking result for a video resource: an average score text plus per-line
 * scores, tagged with user, resource, task, book and dialog ids. Each nested SpeakDataDetail pairs
 * a dialog line id with its score kept as a string, so averaging or comparing scores needs the
 * caller to parse them. avg starts as an empty string while details starts null.
 */
package com.dalvoto.fanxi.bean;

import java.util.List;

/**
 * 用户视频统计
 */
public class VideoUserData{
	/**
	 * Stored as given; it is never computed from details here, so the two can disagree.
	 */
	public String avg = "";//平均值
	public long userId;
	public long resourceId;
	public long taskId;
	public long bookId;
	public long dialogId;//对话id
	/**
	 * Null until set; toString prints it as "null" in that case.
	 */
	public List<SpeakDataDetail> details;
	public VideoUserData(){};
	
	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public List<SpeakDataDetail> getDetails() {
		return details;
	}

	public void setDetails(List<SpeakDataDetail> details) {
		this.details = details;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}
	public long getDialogId() {
		return dialogId;
	}

	public void setDialogId(long dialogId) {
		this.dialogId = dialogId;
	}

	@Override
	public String toString() {
		return "VideoUserData [avg=" + avg + ", userId=" + userId
				+ ", resourceId=" + resourceId + ", taskId=" + taskId + ", bookId="
				+ bookId + ", dialogId=" + dialogId  + ", details=" + details
				+ "]";
	}
	
	public static class SpeakDataDetail {
		public long dialogLineId;// 对话行号
		public String point;// 分数

		/**
		 * Declaring this constructor means Java generates no no-argument one, so every instance
		 * must be built with both values.
		 */
		public SpeakDataDetail(long dialogLineId, String point) {
			super();
			this.dialogLineId = dialogLineId;
			this.point = point;
		}

		public long getDialogLineId() {
			return dialogLineId;
		}

		public void setDialogLineId(long dialogLineId) {
			this.dialogLineId = dialogLineId;
		}

		public String getPoint() {
			return point;
		}

		public void setPoint(String point) {
			this.point = point;
		}

		@Override
		public String toString() {
			return "SpeakDataDetail [dialogLineId=" + dialogLineId + ", point=" + point + "]";
		}
	}

}
