/*
 * One task item, read-only: its id, the resource it points to, the action type, its order within
 * the task and the task it belongs to.
 */
package com.dalvoto.fanxi.bean;

/**
 * 任务中的一项：task/getTaskDetail 返回的数组元素。
 * actionType 1 听、2 看、3 练、4 说；dataOrder 为该项在任务中的顺序。
 */
public class TaskDetail {

	private long id;

	private long resourceId;

	private int actionType;

	private int dataOrder;

	private long taskId;

	public long getId() {
		return id;
	}

	public long getResourceId() {
		return resourceId;
	}

	public int getActionType() {
		return actionType;
	}

	public int getDataOrder() {
		return dataOrder;
	}

	public long getTaskId() {
		return taskId;
	}
}
