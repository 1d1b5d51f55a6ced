package com.dalvoto.fanxi.bean;

/**
 * A hot book of the home tab (book/bookface).
 */
public class BookFace {

	private long bookId;
	private String description;
	private String imageUrl;
	private int status;

	public long getBookId() {
		return bookId;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getStatus() {
		return status;
	}
}
