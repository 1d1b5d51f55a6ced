/*
 * Carries a tag and a user ID as one message; LOGSHOP is tag 18, and the no-argument constructor
 * leaves both at zero.
 */
package com.dalvoto.fanxi.bean;

/**
 * 商城登录注册的总线
 * @des
 *
 */
public class Shopping_Bus {
	
	public static final int LOGSHOP = 18;//登录注册的tag标记
	
	public int tag;
	
	/**
	 * 用户ID
	 */
	public long userid;
	
	
	public Shopping_Bus(){ }
	
	public Shopping_Bus(int tag, long userid) {
		this.tag = tag;
		this.userid = userid;
	}
	
}
