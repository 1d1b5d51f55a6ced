package com.dalvoto.fanxi.bean;

/**
 * Event: the pushed mark of a topic was removed.
 */
public class EventBus_Push_Delete {

	private long id;

	public EventBus_Push_Delete(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
