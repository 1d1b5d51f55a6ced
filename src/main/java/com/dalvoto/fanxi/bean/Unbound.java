/*
 * One row of the unbound table: id, two URLs, title and status. All five are set in the
 * constructor, and the class exposes no getters.
 */
package com.dalvoto.fanxi.bean;

/**
 * A row of the local table unbound.
 */
public class Unbound {

	private int id;
	private String lookUrl;
	private String unlookUrl;
	private String title;
	private int status;

	public Unbound(int id, String lookUrl, String unlookUrl, String title, int status) {
		this.id = id;
		this.lookUrl = lookUrl;
		this.unlookUrl = unlookUrl;
		this.title = title;
		this.status = status;
	}
}
