package com.dalvoto.fanxi.bean;

/**
 * An education type (resource/edutype); parentId links a type to its parent.
 */
public class TypeGroup {

	private long id;
	public int parentId;
	private String typeName;

	public long getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}
}
