package com.dalvoto.fanxi.bean;

/**
 * Event: the avatar changed.
 */
public class HW_Change {

	private String img;

	public String getImg() {
		return img;
	}
}
