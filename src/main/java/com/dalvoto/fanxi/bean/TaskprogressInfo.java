/*
 * Carries one task block's progress: per-activity percentages, score text, practice result and
 * practice number, keyed by ids, an action type and an order. It can travel between Android
 * components as a Parcelable and can also be stored through Java serialization. The Parcelable
 * path works only because writeToParcel and the private Parcel constructor, reached through
 * CREATOR, handle the same fields in the same order; the parcel holds no names, only positions.
 * The three String fields start empty so a new instance has no null text until a setter stores
 * one.
 */
package com.dalvoto.fanxi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 每一个任务块儿 的完成百分比
 */
public class TaskprogressInfo implements Parcelable, Serializable {
	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private long resourceId;
	private int actionType;
	private int dataOrder;
	private long taskId;
	private int listenPercentage;
	private int watchPercentage;
	private int speakPercentage;
	private int practicePercentage;

	private String score = ""; // 行动完成分数
	private String practiceResult = ""; // 练习结果
	private String practiceNum = ""; // 练习号码

	public TaskprogressInfo() {
	}

	/**
	 * Reads values strictly in writeToParcel's order: id, resourceId, actionType, dataOrder,
	 * taskId, then practiceResult and score, then the four percentages, then practiceNum. A field
	 * added to one side at a different position shifts every later read and yields wrong values.
	 */
	private TaskprogressInfo(Parcel source) {
		id = source.readLong();
		resourceId = source.readLong();
		actionType = source.readInt();
		dataOrder = source.readInt();
		taskId = source.readLong();
		practiceResult = source.readString();
		score = source.readString();
		// The order here is listen, watch, practice, speak, which differs from the declaration
		// order of the fields but matches the writes below, and that match is what counts.
		listenPercentage = source.readInt();
		watchPercentage = source.readInt();
		practicePercentage = source.readInt();
		speakPercentage = source.readInt();
		practiceNum = source.readString();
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
	 * practiceNum is reached through accessors named PractiseNum; score and practiceResult
	 * likewise use the names Scroe and PractiseResult below.
	 */
	public String getPractiseNum() {
		return practiceNum;
	}

	public void setPractiseNum(String practiseNum) {
		this.practiceNum = practiseNum;
	}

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

	@Override
	public int describeContents() {
		// Zero tells Android the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract the private constructor reads back; change both
		// together.
		dest.writeLong(id);
		dest.writeLong(resourceId);
		dest.writeInt(actionType);
		dest.writeInt(dataOrder);
		dest.writeLong(taskId);
		dest.writeString(practiceResult);
		dest.writeString(score);
		dest.writeInt(listenPercentage);
		dest.writeInt(watchPercentage);
		dest.writeInt(practicePercentage);
		dest.writeInt(speakPercentage);
		dest.writeString(practiceNum);
	}

	/**
	 * Android finds this by the exact name CREATOR as a public static final field when
	 * unparceling; createFromParcel hands the parcel to the private constructor and newArray
	 * supplies typed arrays of the given size.
	 */
	public static final  Parcelable.Creator<TaskprogressInfo> CREATOR =
			new Parcelable.Creator<TaskprogressInfo>(){

		@Override
		public TaskprogressInfo createFromParcel(Parcel source) {
			return new TaskprogressInfo(source);
		}

		@Override
		public TaskprogressInfo[] newArray(int size) {
			return new TaskprogressInfo[size];
		}
		
	};

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// The labels printed here follow the accessor names (scroe, practiseResult, practiseNum)
		// rather than the field names.
		return "TaskProgressInfo [id=" + id + ", resourceId=" + resourceId
				+ ", actionType=" + actionType + ", dataOrder=" + dataOrder
				+ ", taskId=" + taskId + ", listenPercentage="
				+ listenPercentage + ", watchPercentage=" + watchPercentage
				+ ", speakPercentage=" + speakPercentage + ", practicePercentage="
				+ practicePercentage + ", scroe=" + score + ", practiseResult="
				+ practiceResult + ", practiseNum=" + practiceNum + "]";
	}

}
