package com.dalvoto.fanxi.bean;

import java.io.Serializable;

/**
 * A video type of the home tab (resource/getTypeByParentId).
 */
public class EduType implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String typeName;

	public long getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}
}
