package com.dalvoto.fanxi.bean;

/**
 * A row of the local JSON cache (table json_mycache).
 */
public class Json_Cache {

	private String id;
	private int type;
	private String json;
	private String time;

	public Json_Cache(String id, int type, String json, String time) {
		this.id = id;
		this.type = type;
		this.json = json;
		this.time = time;
	}

	public String getJson() {
		return json;
	}

	public String getTime() {
		return time;
	}
}
