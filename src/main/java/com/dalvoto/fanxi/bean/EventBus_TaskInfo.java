package com.dalvoto.fanxi.bean;

/**
 * Event: the task lists changed (status 0), or could not be loaded (1: no data, 3: failed).
 */
public class EventBus_TaskInfo {

	private int status;

	public EventBus_TaskInfo(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
