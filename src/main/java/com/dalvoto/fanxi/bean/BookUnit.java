/*
 * One unit of a course: the course id, the unit number, a description and a completion status. It
 * has getters and setters, except for the status, which has only a getter.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

/**
 * 课程单元
 */
public class BookUnit implements Serializable {
	private int bookId; // 所属课程id
	private int unitLevel; // 第几单元
	private String unitDescription; // 单元描述
	private int unitStatus; // 1: 已完成

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getUnitLevel() {
		return unitLevel;
	}

	public void setUnitLevel(int unitLevel) {
		this.unitLevel = unitLevel;
	}

	public String getUnitDescription() {
		return unitDescription;
	}

	public void setUnitDescription(String unitDescription) {
		this.unitDescription = unitDescription;
	}

	public int getUnitStatus() {
		return unitStatus;
	}
}
