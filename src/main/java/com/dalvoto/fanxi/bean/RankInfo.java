/*
 * Holds one ranking entry with user ID, name, integral, speak score and share, all as strings.
 * Each field starts as an empty string, so getters return non-null values unless a setter was
 * given null.
 */
package com.dalvoto.fanxi.bean;

public class RankInfo {
	public String UserId = "";
	public String UserName = "";
	public String Integral = "";
	public String SpeakScore = "";
	public String Share = "";
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getIntegral() {
		return Integral;
	}
	public void setIntegral(String integral) {
		Integral = integral;
	}
	public String getSpeakScore() {
		return SpeakScore;
	}
	public void setSpeakScore(String speakScore) {
		SpeakScore = speakScore;
	}
	public String getShare() {
		return Share;
	}
	public void setShare(String share) {
		Share = share;
	}
	
}
