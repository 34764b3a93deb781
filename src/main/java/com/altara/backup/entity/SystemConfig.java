/*
 * Configuration holder with a single backup path field.
 */
package com.altara.backup.entity;

/** 
 * 系统配置参数
 */
public class SystemConfig {
	private String backupPath;
}
