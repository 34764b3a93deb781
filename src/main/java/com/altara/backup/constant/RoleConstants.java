package com.altara.backup.constant;

/**
 * 角色常量定义
 * 
 */
public interface RoleConstants {

	/** 安全审计员 **/
	public static final String ROLE_SECURITY_AUDITOR = "安全审计员";

	/** 安全管理员 **/
	public static final String ROLE_SECURITY_MANAGER = "安全管理员";

	/** 系统管理员 **/
	public static final String ROLE_SYSTEM_MANAGER = "系统管理员";

}
