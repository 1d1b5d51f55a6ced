/*
 * An event that carries one index, set at construction and read back unchanged.
 */
package com.dalvoto.fanxi.bean;

/**
 * 停止说模块的视频播放。index 为学习页要打开的模块页（3 表示全部停止）。
 */
public class Stop_VideoView {

	private int index;

	public Stop_VideoView(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
