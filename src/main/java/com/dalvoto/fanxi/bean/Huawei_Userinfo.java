/*
 * Holds one user's account record from a login: ID, name, language code, access token, gender, and
 * integer state, type-flag and validity values, each behind a plain getter and setter.
 */
package com.dalvoto.fanxi.bean;

/**
 * 华为登陆
 * 
 */
public class Huawei_Userinfo {
	
	private String userID;
	private int userState;	
	private int gender;
	private String userName;
	private String languageCode;
	private String accesstoken;
	private int userTypeFlags;
	private int userValidStatus;
	
	
	public String getUserID() {
		return userID;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	public int getUserState() {
		return userState;
	}
	
	public void setUserState(int userState) {
		this.userState = userState;
	}
	
	
	public int getGender() {
		return gender;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getLanguageCode() {
		return languageCode;
	}
	
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
	public String getAccesstoken() {
		return accesstoken;
	}
	
	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
	
	public int getUserTypeFlags() {
		return userTypeFlags;
	}
	
	public void setUserTypeFlags(int userTypeFlags) {
		this.userTypeFlags = userTypeFlags;
	}
	
	public int getUserValidStatus() {
		return userValidStatus;
	}
	
	public void setUserValidStatus(int userValidStatus) {
		this.userValidStatus = userValidStatus;
	}
	
	/**
	 * Assigns all eight fields in parameter order. Because this is the only constructor, Java adds
	 * no no-argument one. Every instance must therefore be built with all eight values, and code
	 * that expects to create an empty instance and fill it through the setters cannot do so with
	 * this class.
	 */
	public Huawei_Userinfo(String userID, int userState, int gender,
			String userName, String languageCode, String accesstoken,
			int userTypeFlags, int userValidStatus) {
		super();
		this.userID = userID;
		this.userState = userState;
		this.gender = gender;
		this.userName = userName;
		this.languageCode = languageCode;
		this.accesstoken = accesstoken;
		this.userTypeFlags = userTypeFlags;
		this.userValidStatus = userValidStatus;

	}
		
}
