package com.altara.backup.constant;

/**
 * 功能菜单常量定义
 * 
 */
public interface RightConstants {

	/** 日志管理 **/
	String RIGHT_LOG_MANAGE = "日志管理";

	/** 用户管理 **/
	String RIGHT_USER_MANAGE = "用户管理";

	/** 退出应用 **/
	String RIGHT_EXIT_APP = "关闭软件";

	/** 数据库管理 **/
	String RIGHT_DB_MANAGE = "数据库配置";

	/** 系统配置 **/
	String RIGHT_SYS_MANAGE = "系统配置";

	/** 备份管理 **/
	String RIGHT_BACKUP_MANAGE = "备份管理";

	/** 运行数据恢复 **/
	String RIGHT_RESTORE_RUN = "运行数据库恢复";

	/** 修改密码 **/
	String RIGHT_PROFILE = "修改密码";

	/** 注销权限 **/
	String RIGHT_LOGOUT = "注销登录";

}
