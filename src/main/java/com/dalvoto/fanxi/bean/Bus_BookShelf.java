package com.dalvoto.fanxi.bean;

/**
 * Event: the bookshelf was loaded (0) or is empty (1).
 */
public class Bus_BookShelf {

	public Long tag;

	public Bus_BookShelf(Long tag) {
		this.tag = tag;
	}
}
