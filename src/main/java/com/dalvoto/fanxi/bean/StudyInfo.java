/*
 * Holds one user's study record for a dialog as strings: IDs, progress values, speak score and
 * fromSys, all starting empty rather than null.
 */
package com.dalvoto.fanxi.bean;

public class StudyInfo {
	// 用户ID
	public String strUserId = "";

	// 情景ID
	public String strDialogId = "";

	// 观看进度
	public String strWatchProgress = "";

	// 学习进度
	public String strLearnProgress = "";

	// 跟读分数
	public String strSpeakScore = "";

	// 跟读进度
	public String strSpeakProgress = "";

	public String fromSys = "";
}
