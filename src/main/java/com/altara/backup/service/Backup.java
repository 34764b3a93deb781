/*
 * Backs up one SQL Server database by running the external command named in
 * SystemConstants.SqlCmdName with a BACKUP DATABASE query, and streams its output to listeners as
 * progress. Success is judged only from that output text. notifyOver then reports the result, and
 * DiskSpaceChecker warns if the target disk is running low.
 */
package com.altara.backup.service;

import com.altara.backup.constant.SystemConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.nutz.lang.Files;

public class Backup extends AbstractProgress {
	private String dbUser;
	private String dbPass;
	private String dbName;
	private String bakFile;

	public Backup(String dbUser, String dbPass, String dbName, String bakFile) {
		this.dbUser = dbUser;
		this.dbPass = dbPass;
		this.dbName = dbName;
		this.bakFile = bakFile;

		// Creates the backup folder up front so the backup command can write the file there.
		File bakF = new File(this.bakFile);
		if (!bakF.getParentFile().exists()) {
			Files.makeDir(bakF.getParentFile());
		}
	}

	@Override
	public void actionPerformed() {
		String cmd = SystemConstants.SqlCmdName;
		// An empty user and an empty password select -E; otherwise -U and -P carry the
		// credentials.
		if (dbUser.length() == 0 && dbPass.length() == 0) {
			cmd += " -E";
		} else {
			cmd += " -U " + dbUser;
			cmd += " -P " + dbPass;
		}

		// 转义库名中的 ] 与路径中的 ' ,避免拼接出错误的SQL
		cmd += " -Q\"BACKUP DATABASE [" + dbName.replace("]", "]]") + "] TO  DISK = N'"
				+ bakFile.replace("'", "''")
				+ "' WITH NOFORMAT, NOINIT,  SKIP, NOREWIND, NOUNLOAD,  STATS = 10\"";
		// 输出的命令中隐藏密码
		String shownCmd = cmd.replace(" -P " + dbPass, " -P ******");
		System.out.println("cmd=" + shownCmd);

		boolean success = false;
		String failReason = "";
		try {
			notifyProgress(dbName + " 备份开始:" + shownCmd);
			Process process = Runtime.getRuntime().exec(cmd);
			// Output is decoded as GBK, and each line is both scanned for the outcome and
			// forwarded as progress.
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				line = line.trim();
				// 根据命令输出判断备份是否成功,并记录失败原因
				if ((line.contains("成功地") || line.contains("successfully")) && line.contains("BACKUP DATABASE")) {
					success = true;
				} else if (line.contains("terminating") || line.contains("中断") || line.contains("Msg")
						|| line.contains("错误")) {
					failReason = line;
				}
				notifyProgress(dbName + " 备份进行中:" + line);
				line = br.readLine();
			}

			process.waitFor();
			notifyProgress(dbName + " 备份完毕");
			br.close();
		} catch (IOException e) {
			notifyException(dbName + " 备份IO异常.", e);
			e.printStackTrace();
			// An exception ends the run here, so neither notifyOver nor the disk check happens.
			return;
		} catch (InterruptedException e) {
			notifyException(dbName + " 备份命令执行异常.", e);
			e.printStackTrace();
			return;
		}
		if (success) {
			notifyOver(dbName + " 备份成功.备份文件路径:" + bakFile);
		} else {
			notifyOver(dbName + " 备份失败.备份文件路径:" + bakFile + "." + failReason);
		}

		// 磁盘空间检查
		DiskSpaceChecker.checkSpace(dbName, bakFile);
	}

	public static void main(String[] args) {
		Backup b = new Backup("sa", "sa", "master", "d:\\master_bak.bak");
		b.actionPerformed();
	}
}
