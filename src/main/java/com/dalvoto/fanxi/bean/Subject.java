/*
 * A topic with its id, name, two image URLs and a status.
 */
package com.dalvoto.fanxi.bean;

/**
 * A topic (subject/getSubjectInfo); status 1 marks a pushed, unseen one.
 */
public class Subject {

	private long id;
	private String name;
	private String imageUrl;
	private String imageUrl1;
	private int status;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The only field that can change after creation. Setting any value other than 1 drops the
	 * pushed mark.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
