/*
 * The latest-version answer, read as it arrives: the download URL, the version code as text, a
 * forced-update flag, a numeric version and the change notes.
 */
package com.dalvoto.fanxi.bean;

/**
 * The newest app version (clientVersion).
 */
public class Version_Up {

	private String fileUrl;
	private String versionCode;
	private int isforceUpdate;
	private int versionNum;
	private String content;

	public String getFileUrl() {
		return fileUrl;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public int getIsforceUpdate() {
		return isforceUpdate;
	}

	public int getVersionNum() {
		return versionNum;
	}

	public String getContent() {
		return content;
	}
}
