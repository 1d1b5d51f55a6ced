/*
 * Holds one assigned task as plain fields with a getter and setter for each, plus a toString that
 * prints every field. It carries the assigning teacher, the task name, description, image and
 * teaching-point text, and four planned activity counts (listen, watch, practice, speak) beside
 * four matching completed counts. The class never relates a planned count to its completed count,
 * so any progress ratio or bound check must be done by the caller. No field is initialized, so
 * strings start as null and numbers and the flag start as zero or false.
 */
package com.dalvoto.fanxi.bean;

/**
 * 任务实体类
 */
public class TaskInfo implements EcBaseBean{
	/**
	 * Fields have package-private access, so other classes in com.dalvoto.fanxi.bean can read and
	 * write them directly without going through the accessors.
	 */
	long taskId;
	long teacherId;
	String teacherName;
	String teacherUserIcon;
	String taskName; 
	String taskDescription;
	/**
	 * Kept as a String with no parsing or format check here, so sorting or comparing tasks by time
	 * needs the caller to parse it first.
	 */
	String assignedTime;
	/**
	 * Planned counts per activity kind; each is paired by kind with one of the completed counts
	 * declared just below.
	 */
	int listenNums;  
	int watchNums; 
	int practiceNums;
	int speakNums;
	/**
	 * Setters accept any int, so nothing keeps a completed count at or below its planned count or
	 * above zero.
	 */
	int compeletedListenNums;  
	int compeletedWatchNums; 
	int compeletedPracticeNums;
	int compeletedSpeakNums;
	int lastTaskDetailId;
	int vobTotal;
	String teachPointContent;//教学点内容
	String taskPic;//任务图片
	/**
	 * The getter for this flag is also named isAdd, and setAdd's parameter shadows the field,
	 * which is why the setter must assign through this.
	 */
	boolean isAdd;

	public long getTaskId() {
		return taskId;
	}
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	public long getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTeacherUserIcon() {
		return teacherUserIcon;
	}
	public void setTeacherUserIcon(String teacherUserIcon) {
		this.teacherUserIcon = teacherUserIcon;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskDescription() {
		return taskDescription;
	}
	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}
	public String getAssignedTime() {
		return assignedTime;
	}
	public void setAssignedTime(String assignedTime) {
		this.assignedTime = assignedTime;
	}
	public int getListenNums() {
		return listenNums;
	}
	public void setListenNums(int listenNums) {
		this.listenNums = listenNums;
	}
	public int getWatchNums() {
		return watchNums;
	}
	public void setWatchNums(int watchNums) {
		this.watchNums = watchNums;
	}
	public int getPracticeNums() {
		return practiceNums;
	}
	public void setPracticeNums(int practiceNums) {
		this.practiceNums = practiceNums;
	}
	public int getSpeakNums() {
		return speakNums;
	}
	public void setSpeakNums(int speakNums) {
		this.speakNums = speakNums;
	}
	public int getCompeletedListenNums() {
		return compeletedListenNums;
	}
	public void setCompeletedListenNums(int compeletedListenNums) {
		this.compeletedListenNums = compeletedListenNums;
	}
	public int getCompeletedWatchNums() {
		return compeletedWatchNums;
	}
	public void setCompeletedWatchNums(int compeletedWatchNums) {
		this.compeletedWatchNums = compeletedWatchNums;
	}
	public int getCompeletedPracticeNums() {
		return compeletedPracticeNums;
	}
	public void setCompeletedPracticeNums(int compeletedPracticeNums) {
		this.compeletedPracticeNums = compeletedPracticeNums;
	}
	public int getCompeletedSpeakNums() {
		return compeletedSpeakNums;
	}
	public void setCompeletedSpeakNums(int compeletedSpeakNums) {
		this.compeletedSpeakNums = compeletedSpeakNums;
	}
	public int getLastTaskDetailId() {
		return lastTaskDetailId;
	}
	public void setLastTaskDetailId(int lastTaskDetailId) {
		this.lastTaskDetailId = lastTaskDetailId;
	}
	public int getVobTotal() {
		return vobTotal;
	}
	public void setVobTotal(int vobTotal) {
		this.vobTotal = vobTotal;
	}
	public String getTeachPointContent() {
		return teachPointContent;
	}
	public void setTeachPointContent(String teachPointContent) {
		this.teachPointContent = teachPointContent;
	}
	public String getTaskPic() {
		return taskPic;
	}
	public void setTaskPic(String taskPic) {
		this.taskPic = taskPic;
	}
	public boolean isAdd() {
		return isAdd;
	}
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	@Override
	public String toString() {
		// Concatenation prints a null string field as the text "null", so a fresh instance shows
		// "taskName=null" and similar rather than failing.
		return "TaskInfo [taskId=" + taskId + ", teacherId=" + teacherId
				+ ", teacherName=" + teacherName + ", teacherUserIcon="
				+ teacherUserIcon + ", taskName=" + taskName
				+ ", taskDescription=" + taskDescription + ", assignedTime="
				+ assignedTime + ", listenNums=" + listenNums + ", watchNums="
				+ watchNums + ", practiceNums=" + practiceNums + ", speakNums="
				+ speakNums + ", compeletedListenNums=" + compeletedListenNums
				+ ", compeletedWatchNums=" + compeletedWatchNums
				+ ", compeletedPracticeNums=" + compeletedPracticeNums
				+ ", compeletedSpeakNums=" + compeletedSpeakNums
				+ ", lastTaskDetailId=" + lastTaskDetailId + ", vobTotal="
				+ vobTotal + ", teachPointContent=" + teachPointContent
				+ ", taskPic=" + taskPic + ", isAdd=" + isAdd + "]";
	}
}
