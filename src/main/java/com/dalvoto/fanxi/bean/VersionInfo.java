/*
 * Holds a set of string settings in name and url pairs: app, recommend and adv entries, iOS and
 * Android descriptions, per-platform app values with their urls, and five category entries (daily,
 * business, education, workplace, travel) each with a url. Every field is public and also has a
 * getter and setter, so it can be filled either directly or through bean-style accessors, and both
 * routes reach the same field. No field is initialized, so each is null until set. It implements
 * Serializable without declaring serialVersionUID, so the JVM derives one from the class shape,
 * and adding or removing a field stops earlier serialized instances from being read.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{

	/**
	 * Each name below is followed by a companion ending in "url"; a caller that reads one of a
	 * pair usually needs to check the other for null too, since they are set independently.
	 */
	public String app;
	public String appurl;
	public String iosdesc;
	public String androiddesc;
	public String appandroid;
	public String appandroidurl;
	public String appios;
	public String appiosurl;
	public String recommend;
	public String recommendurl;
	public String adv;
	public String advurl;
	
	/**
	 * The five entries from daily to travel repeat the same name and url pairing.
	 */
	public String daily;
	public String dailyurl;
	public String business;
	public String businessurl;
	public String education;
	public String educationurl;
	public String workplace;
	public String workplaceurl;
	public String travel;
	public String travelurl;
	
	
	/**
	 * Leaves every field null; declaring it keeps a public no-argument constructor available for
	 * code that creates instances reflectively.
	 */
	public VersionInfo() {
	};


	public String getApp() {
		return app;
	}


	public void setApp(String app) {
		this.app = app;
	}


	public String getAppurl() {
		return appurl;
	}


	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}


	public String getIosdesc() {
		return iosdesc;
	}


	public void setIosdesc(String iosdesc) {
		this.iosdesc = iosdesc;
	}


	public String getAndroiddesc() {
		return androiddesc;
	}


	public void setAndroiddesc(String androiddesc) {
		this.androiddesc = androiddesc;
	}


	public String getAppandroid() {
		return appandroid;
	}


	public void setAppandroid(String appandroid) {
		this.appandroid = appandroid;
	}


	public String getAppandroidurl() {
		return appandroidurl;
	}


	public void setAppandroidurl(String appandroidurl) {
		this.appandroidurl = appandroidurl;
	}


	public String getAppios() {
		return appios;
	}


	public void setAppios(String appios) {
		this.appios = appios;
	}


	public String getAppiosurl() {
		return appiosurl;
	}


	public void setAppiosurl(String appiosurl) {
		this.appiosurl = appiosurl;
	}


	public String getRecommend() {
		return recommend;
	}


	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}


	public String getRecommendurl() {
		return recommendurl;
	}


	public void setRecommendurl(String recommendurl) {
		this.recommendurl = recommendurl;
	}


	public String getAdv() {
		return adv;
	}


	public void setAdv(String adv) {
		this.adv = adv;
	}


	public String getAdvurl() {
		return advurl;
	}


	public void setAdvurl(String advurl) {
		this.advurl = advurl;
	}


	public String getDaily() {
		return daily;
	}


	public void setDaily(String daily) {
		this.daily = daily;
	}


	public String getDailyurl() {
		return dailyurl;
	}


	public void setDailyurl(String dailyurl) {
		this.dailyurl = dailyurl;
	}


	public String getBusiness() {
		return business;
	}


	public void setBusiness(String business) {
		this.business = business;
	}


	public String getBusinessurl() {
		return businessurl;
	}


	public void setBusinessurl(String businessurl) {
		this.businessurl = businessurl;
	}


	public String getEducation() {
		return education;
	}


	public void setEducation(String education) {
		this.education = education;
	}


	public String getEducationurl() {
		return educationurl;
	}


	public void setEducationurl(String educationurl) {
		this.educationurl = educationurl;
	}


	public String getWorkplace() {
		return workplace;
	}


	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}


	public String getWorkplaceurl() {
		return workplaceurl;
	}


	public void setWorkplaceurl(String workplaceurl) {
		this.workplaceurl = workplaceurl;
	}


	public String getTravel() {
		return travel;
	}


	public void setTravel(String travel) {
		this.travel = travel;
	}


	public String getTravelurl() {
		return travelurl;
	}


	public void setTravelurl(String travelurl) {
		this.travelurl = travelurl;
	}
	
}
