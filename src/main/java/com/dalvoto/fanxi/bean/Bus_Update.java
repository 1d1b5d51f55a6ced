package com.dalvoto.fanxi.bean;

/**
 * Event: an update notice, by id.
 */
public class Bus_Update {

	private int id;

	public int getId() {
		return id;
	}
}
