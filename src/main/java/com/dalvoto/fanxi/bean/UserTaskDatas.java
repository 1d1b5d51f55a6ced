/*
 * Pairs one user and one task with a list of per-item progress records, each a nested
 * UserTaskDetail. The detail carries ids, an action type, an order, four activity percentages and
 * three text fields, the same fields and accessor names as TaskprogressInfo, but it is neither
 * Parcelable nor Serializable. toString prints the list through the list's own toString, which in
 * turn calls each detail's toString.
 */
package com.dalvoto.fanxi.bean;

import java.util.List;

/**
 * 用户任务数据
 * 
 */
public class UserTaskDatas{
	
	public long userId;
	public long taskId;
	/**
	 * Stays null until setTaskDetails or direct assignment, because the constructor creates no
	 * list; iterating it first throws NullPointerException.
	 */
	public List<UserTaskDetail> taskDetails;
	
	public UserTaskDatas(){};
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public List<UserTaskDetail> getTaskDetails() {
		return taskDetails;
	}

	public void setTaskDetails(List<UserTaskDetail> taskDetails) {
		this.taskDetails = taskDetails;
	}
	
	
	@Override
	public String toString() {
		return "UserTaskData [userId=" + userId + ", taskId=" + taskId
				+ ", taskDetails=" + taskDetails + "]";
	}


	/**
	 * Static nested, so instances are created without an enclosing UserTaskDatas; public fields
	 * and accessors both reach the same state.
	 */
	public static class UserTaskDetail{
		public long id;
		public long resourceId;
		public int actionType;
		public int dataOrder;
		/**
		 * Repeats the outer taskId, but nothing keeps the two values equal.
		 */
		public long taskId;
		public int listenPercentage;
		public int watchPercentage;
		public int speakPercentage;
		public int practicePercentage;
		/**
		 * These three text fields start empty rather than null, unlike the outer list.
		 */
		public String score = ""; // 行动完成分数
		public String practiceResult = ""; // 练习结果
		public String practiceNum = ""; // 练习号码

		public UserTaskDetail(){
			
		};

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getResourceId() {
			return resourceId;
		}

		public void setResourceId(long resourceId) {
			this.resourceId = resourceId;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public int getDataOrder() {
			return dataOrder;
		}

		public void setDataOrder(int dataOrder) {
			this.dataOrder = dataOrder;
		}

		public long getTaskId() {
			return taskId;
		}

		public void setTaskId(long taskId) {
			this.taskId = taskId;
		}

		public int getListenPercentage() {
			return listenPercentage;
		}

		public void setListenPercentage(int listenPercentage) {
			this.listenPercentage = listenPercentage;
		}

		public int getWatchPercentage() {
			return watchPercentage;
		}

		public void setWatchPercentage(int watchPercentage) {
			this.watchPercentage = watchPercentage;
		}

		public int getSpeakPercentage() {
			return speakPercentage;
		}

		public void setSpeakPercentage(int speakPercentage) {
			this.speakPercentage = speakPercentage;
		}

		public int getPracticePercentage() {
			return practicePercentage;
		}

		public void setPracticePercentage(int practicePercentage) {
			this.practicePercentage = practicePercentage;
		}

		/**
		 * score is reached through accessors named Scroe, and practiceResult and practiceNum
		 * through names using Practise.
		 */
		public String getScroe() {
			return score;
		}

		public void setScroe(String scroe) {
			this.score = scroe;
		}

		public String getPractiseResult() {
			return practiceResult;
		}

		public void setPractiseResult(String practiseResult) {
			this.practiceResult = practiseResult;
		}
		
		public String getPractiseNum() {
			return practiceNum;
		}

		public void setPractiseNum(String practiseNum) {
			this.practiceNum = practiseNum;
		}

		@Override
		public String toString() {
			// A null text field set through a setter prints as "null" here.
			return "UserTaskDetail [id=" + id + ", resourceId=" + resourceId
					+ ", actionType=" + actionType + ", dataOrder=" + dataOrder
					+ ", taskId=" + taskId + ", listenPercentage="
					+ listenPercentage + ", watchPercentage=" + watchPercentage
					+ ", speakPercentage=" + speakPercentage
					+ ", practicePercentage=" + practicePercentage + ", scroe="
					+ score + ", practiseResult=" + practiceResult
					+ ", practiseNum=" + practiceNum + "]";
		}

	}

}
