package com.altara.backup.constant;

import com.altara.backup.entity.User;

/**
 * 系统全局变量常量
 * 
 */
public class SystemConstants {

	/** 应用安装目录 **/
	public static final String App_Dir = System.getProperty("user.dir");

	/** 当前登录用户 **/
	public static User logonUser;

	/** SQL执行工具 **/
	public static String SqlCmdName = "OSQL.exe";

}
