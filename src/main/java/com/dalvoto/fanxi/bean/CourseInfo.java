/*
 * One course as the server lists it: ids, title, name, price, purchase state, unit and video
 * counts, the last resource, and an "add" flag with a setter. The serialVersionUID is fixed, so
 * serialized copies stay readable as long as the fields remain compatible.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

/**
 * A course (a book with units) as the server lists it under resource/book and book/getBookCollection.
 */
public class CourseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id, compeletedUnit and lastedResourceId are public as well as having getters, so callers can
	 * write them directly.
	 */
	public int id;
	private String title;
	private String name;
	/**
	 * The price is stored as text, so any arithmetic on it needs parsing first.
	 */
	private String price;
	private int buystatus;
	private int totalLevel;
	private String unlockiconUrl;
	private int totalVideo;
	private int completeVideo;
	public int compeletedUnit;
	public long lastedResourceId;
	/**
	 * One of the few fields that has both a getter and a setter.
	 */
	private boolean add;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public int getBuystatus() {
		return buystatus;
	}

	public int getTotalLevel() {
		return totalLevel;
	}

	public String getUnlockiconUrl() {
		return unlockiconUrl;
	}

	public void setUnlockiconUrl(String unlockiconUrl) {
		this.unlockiconUrl = unlockiconUrl;
	}

	public int getTotalVideo() {
		return totalVideo;
	}

	public int getCompleteVideo() {
		return completeVideo;
	}

	public int getCompeletedUnit() {
		return compeletedUnit;
	}

	public long getLastedResourceId() {
		return lastedResourceId;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
