/*
 * Holds a signed-in user's profile: ID, contact details, names, school, class, student number,
 * icon and coin balance. It is Serializable so it can be written out and read back whole. objFrom
 * overwrites this instance with another's values, checkDate turns missing strings into empty ones,
 * and toString prints every field.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

public class MobileUserBo implements Serializable{
	/**
	 * Fixed at 1001 so serialized data stays readable after changes to the class, as long as the
	 * value is kept; changing it makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 1001L;
	public long id;
	public String cellphone;
	public String email;
	public String userName;
	public String nickName;
	public long schoolId;
	public String studentNum;
	public String schoolName;
	public float coin;
	public int classId;
	public String className;
	public String secondName;
	public String userIcon;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public float getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public String getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(String studentNum) {
		this.studentNum = studentNum;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}		
	
	/**
	 * Copies all thirteen fields from info onto this object, so an existing reference can be
	 * updated in place. Strings are shared by reference, and a null info throws
	 * NullPointerException before any field changes.
	 */
	public void objFrom(MobileUserBo info) {
		id = info.id;
		cellphone = info.cellphone;
		email = info.email;
		userName = info.userName;
		nickName = info.nickName;
		schoolId = info.schoolId;
		studentNum = info.studentNum;
		schoolName = info.schoolName;
		coin = info.coin;
		this.classId = info.classId;
		this.className = info.className;
		this.secondName = info.secondName;
		this.userIcon = info.userIcon;
	}
	
	/**
	 * Replaces each null String field with an empty string and leaves numeric fields and non-null
	 * strings untouched, so callers can read the strings afterwards without null checks.
	 */
	public void checkDate() {
		if(cellphone == null)
			cellphone = "";
		if(email == null)
			email = "";
		if(nickName == null)
			nickName = "";
		if(userName == null)
			userName = "";
		if(studentNum == null)
			studentNum = "";
		if(schoolName == null)
			schoolName = "";
		if(className == null)
			className = "";
		if(secondName == null)
			secondName = "";
		if(userIcon == null)
			userIcon = "";
	}
	
	/**
	 * Lists every field; null strings appear as the text null unless checkDate ran first.
	 */
	@Override
	public String toString() {
		return "MobileUserBo [id=" + id + ", cellphone=" + cellphone
				+ ", email=" + email + ", userName=" + userName + ", nickName="
				+ nickName + ", schoolId=" + schoolId + ", studentNum="
				+ studentNum + ", schoolName=" + schoolName + ", coin=" + coin
				+ ", classId=" + classId + ", className=" + className
				+ ", secondName=" + secondName + ", userIcon=" + userIcon
				+ "]";
	}


		
}
