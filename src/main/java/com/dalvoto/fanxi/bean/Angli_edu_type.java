package com.dalvoto.fanxi.bean;

/**
 * A row of the local table angli_edu_type.
 */
public class Angli_edu_type {

	public long id;
	public String description;
	public long parentId;
	public String typeName;
}
