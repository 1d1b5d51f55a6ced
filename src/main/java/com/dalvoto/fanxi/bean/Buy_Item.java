package com.dalvoto.fanxi.bean;

/**
 * Event: a purchase or account change, by id.
 */
public class Buy_Item {

	public int id;

	public Buy_Item(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
