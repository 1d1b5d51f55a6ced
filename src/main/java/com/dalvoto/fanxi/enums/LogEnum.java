/*
 * Named log categories, each holding a short string code in the public value field.
 */
package com.dalvoto.fanxi.enums;

public enum LogEnum
{
	KEY("key"),
	//学习历程
	STUDY_HISTORY("3"),
	//课程细节
	COURSE_DETAIL("4"),
	//任务细节
	TASK_DETAIL("5"),
	//用户信息
	USER_INFO("6");
	
	public String value;
	
	private LogEnum(String value)
	{
		this.value=value;
	}
}
