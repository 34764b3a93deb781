package com.altara.backup.constant;

/** 权限定义 **/
public class RoleRightConstants {

	/** 安全审计员 **/
	public static final String ROLE_SECURITY_AUDITOR = "ROLE_SECURITY_AUDITOR";

	/** 安全管理员 **/
	public static final String ROLE_SECURITY_MANAGER = "ROLE_SECURITY_MANAGER";

	/** 系统管理员 **/
	public static final String ROLE_SYSTEM_MANAGER = "ROLE_SYSTEM_MANAGER";

	/** 日志管理 **/
	public static final String RIGHT_LOG_MANAGE = "RIGHT_LOG_MANAGE";

	/** 用户管理 **/
	public static final String RIGHT_USER_MANAGE = "RIGHT_USER_MANAGE";

	/** 配置管理 **/
	public static final String RIGHT_CONFIG_MANAGE = "RIGHT_CONFIG_MANAGE";

	/** 备份管理 **/
	public static final String RIGHT_BACKUP_MANAGE = "RIGHT_BACKUP_MANAGE";

	/** 运行数据恢复 **/
	public static final String RIGHT_RESTORE_RUN = "RIGHT_RESTORE_RUN";

	/** 个人管理 :密码修改 **/
	public static final String RIGHT_PROFILE = "RIGHT_PROFILE";

}
