package com.dalvoto.fanxi.bean;

/**
 * A game of the activity list (game/gamelist).
 */
public class Game {

	private String name;
	private String imageUrl;
	private String month;

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMonth() {
		return month;
	}
}
