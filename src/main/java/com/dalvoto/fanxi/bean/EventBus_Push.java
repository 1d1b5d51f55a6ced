package com.dalvoto.fanxi.bean;

/**
 * Event: pushed items were read; 5 and 6 reload the topics.
 */
public class EventBus_Push {

	private int id;

	public EventBus_Push(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
