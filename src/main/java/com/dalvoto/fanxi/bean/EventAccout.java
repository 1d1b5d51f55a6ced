package com.dalvoto.fanxi.bean;

/**
 * Event: the account nickname changed.
 */
public class EventAccout {

	private String nick;

	public String getNick() {
		return nick;
	}
}
