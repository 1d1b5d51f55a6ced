/*
 * Carries a tag and a user ID together as one message; LOGIN is the tag value 1.
 */
package com.dalvoto.fanxi.bean;

/**
 * 登录注册的总线
 * @des
 *
 */
public class Login_Bus {
	
	public static final int LOGIN = 1;//登录注册的tag标记
	
	public int tag;
	
	/**
	 * 用户ID
	 */
	public long userid;
	
	
	public Login_Bus(){ }
	
	public Login_Bus(int tag, long userid) {
		this.tag = tag;
		this.userid = userid;
	}
	
}
