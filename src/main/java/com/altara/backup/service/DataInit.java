/*
 * Empties the DbConfig, SysLog, BackupJob and CanBakDB tables through the shared Nutz dao,
 * deleting every row; main runs this once between two console messages.
 */
package com.altara.backup.service;

import com.altara.backup.db.DB;
import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.CanBakDB;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.entity.SysLog;

import org.nutz.dao.impl.NutDao;

public class DataInit {
	public static void dataInit() {
		NutDao dao = DB.getDao();
		dao.clear(DbConfig.class);
		dao.clear(SysLog.class);
		dao.clear(BackupJob.class);
		dao.clear(CanBakDB.class);
	}

	public static void main(String[] args) {
		System.out.println("数据库初始化开始");
		dataInit();
		System.out.println("数据库初始化完毕");
	}
}
