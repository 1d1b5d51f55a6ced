/*
 * Holds one user's account fields as public mutable values; strings start empty and numbers at
 * zero, so a new instance has no null field.
 */
package com.dalvoto.fanxi.bean;

public class UserInfo {
	
		public int UserId = 0;
		public String UserName = "";
		public String Passwd = "";
		public String Mobile = "";
		public String Email = "";
		public String LearnObjective = "";
		public String FromSys = "";
		public String ThirdUserId = "";
		
		public double maxScore = 0;
		public long usedTime = 0;
		
		
		public UserInfo() {
		};

}
