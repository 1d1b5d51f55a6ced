/*
 * Holds a school's id, name and description, all set once in the constructor. Only id and name
 * have getters; toString shows all three.
 */
package com.dalvoto.fanxi.bean;

/**
 * A school, as user/getSchool lists it.
 */
public class School {

	private long id;
	private String name;
	private String description;

	public School(long id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "School [id=" + id + ", name=" + name + ", description=" + description + "]";
	}
}
