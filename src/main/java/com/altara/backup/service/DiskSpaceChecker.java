/*
 * Called by Backup after a run completes, to show a tray warning when the disk holding the backup
 * file has no more free space than the configured threshold.
 */
package com.altara.backup.service;

import com.altara.backup.BackupStarter;
import com.altara.backup.db.DB;
import com.altara.backup.entity.SysConfig;

import java.io.File;

public class DiskSpaceChecker {

	public static void checkSpace(String dbName, String bakFilePath) {
		SysConfig sc = DB.getSysConfig();
		// 系统配置尚未保存过时使用默认配置
		if (sc == null) {
			sc = new SysConfig();
		}
		File f = new File(bakFilePath).getParentFile();
		if (f.exists()) {
			// 磁盘剩余空间,单位为M
			long mSize = f.getUsableSpace() / 1024 / 1024;
			int wSize = sc.getDiskWarnMBytes();
			if (mSize <= wSize) {
				BackupStarter
						.getInstance()
						.showTrayMessage(
								"磁盘空间不足",
								"数据库[" + dbName + "]备份所在磁盘空间[" + f.getAbsolutePath() + "]已不足"
										+ wSize + "M,请及时对磁盘进行清理或更改备份路径.");
			}
		}
	}

	public static void main(String[] args) {
		File f = new File("e:\\ee\\ee");
		System.out.println(f.getTotalSpace() + "==>" + f.getUsableSpace());
	}
}
