/*
 * Persistent record of one system log entry, mapped by Nutz DAO to the syslog table, with Lombok
 * generating accessors and constructors. The nested enum classifies entries. Two static maps,
 * filled once when the class loads, translate each enum value to a Chinese display label and back.
 */
package com.altara.backup.entity;

import com.sun.istack.NotNull;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("syslog")
@Data
@RequiredArgsConstructor
@NoArgsConstructor
public class SysLog {
	/**
	 * Stored as the type column; each of the seven constants has exactly one label in both maps
	 * below.
	 */
	public static enum LogType {
		///数据库备份操作
		backup,
		///数据库恢复操作
		restore,
		///用户登录
		logon,
		///用户登出
		logout,
		///登录失败
		logonfail,
		///关闭备份软件
		exitapp,
		///用户操作
		operate
	}
	@Id
	private int id;
	@NotNull
	private LogType type;
	@NotNull
	private String name;
	@NotNull
	private Date time;
	@NotNull
	private String user;
	/**
	 * Free-text detail, widened to a 500-character VARCHAR column.
	 */
	@ColDefine(type = ColType.VARCHAR, width = 500)
	@NotNull
	private String info;
	/**
	 * 日志类型描述字符串映射
	 */
	public static final Map<LogType, String> typeDescMap = new HashMap<>();
	/**
	 * 描述字符串到日志类型的映射
	 */
	public static final Map<String, LogType> descTypeMap = new HashMap<>();
	static {
		typeDescMap.put(LogType.backup, "数据库备份");
		typeDescMap.put(LogType.restore, "数据库恢复");
		typeDescMap.put(LogType.logon, "用户登录");
		typeDescMap.put(LogType.logout, "用户登出");
		typeDescMap.put(LogType.logonfail, "登录失败");
		typeDescMap.put(LogType.exitapp, "关闭软件");
		typeDescMap.put(LogType.operate, "用户操作");

		// The reverse map repeats the labels above verbatim, so a label edited in only one map
		// makes lookups from that label return null.
		descTypeMap.put("数据库备份", LogType.backup);
		descTypeMap.put("数据库恢复", LogType.restore);
		descTypeMap.put("用户登录", LogType.logon);
		descTypeMap.put("用户登出", LogType.logout);
		descTypeMap.put("登录失败", LogType.logonfail);
		descTypeMap.put("关闭软件", LogType.exitapp);
		descTypeMap.put("用户操作", LogType.operate);
	}
}
