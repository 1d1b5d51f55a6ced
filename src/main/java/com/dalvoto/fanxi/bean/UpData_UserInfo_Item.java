package com.dalvoto.fanxi.bean;

/**
 * Event: a user info item changed, by id.
 */
public class UpData_UserInfo_Item {

	private int id;

	public int getId() {
		return id;
	}
}
