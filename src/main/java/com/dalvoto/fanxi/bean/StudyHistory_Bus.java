/*
 * Carries a tag and a user ID as one message; STUDY_HISTORY is tag 3, and the empty constructor
 * leaves both fields at zero.
 */
package com.dalvoto.fanxi.bean;

/**
 * 学习记录的总线
 * @des
 *
 */
public class StudyHistory_Bus {
	
	public static final int STUDY_HISTORY = 3;//学习记录的tag标记
	
	public int tag;
	
	/**
	 * 用户ID
	 */
	public long userid;
	
	
	public StudyHistory_Bus(){ }
	
	public StudyHistory_Bus(int tag, long userid) {
		this.tag = tag;
		this.userid = userid;
	}
	
}
