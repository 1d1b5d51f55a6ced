package com.dalvoto.fanxi.bean;

/**
 * A class of a school, as user/classInfo lists it.
 */
public class Classes {

	private int id;
	public String className;

	public int getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		return "Classes [id=" + id + ", className=" + className + "]";
	}
}
