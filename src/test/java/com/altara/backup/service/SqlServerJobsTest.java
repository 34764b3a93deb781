/*
 * Runs database listing, backup, restore and the database-settings dialog through the command-line
 * tool at the path Gui.osql returns. Before each test, that path, a saved login and a zero
 * disk-warning threshold are set up. Helpers create databases with known data-file content and run
 * a Backup or Restore progress while collecting its over and progress messages. A further helper
 * backs a database up into the per-test folder. Tests then compare file contents, listed databases
 * and log entries to see what each operation did.
 */
package com.altara.backup.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.db.MsSqlDB;
import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.CanBakDB;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.entity.SysConfig;
import com.altara.backup.entity.SysLog;
import com.altara.backup.schedule.TaskScheduleManager;
import com.altara.backup.ui.DBConfigDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.impl.StdSchedulerFactory;

/** Database settings, scheduled backup and restore, against the SQL Server stand-in. */
class SqlServerJobsTest {
	private static final String PASS = "sa123456";
	@TempDir
	File dir;
	/** Progress lines of the last run. */
	private final List<String> progressLines = new ArrayList<String>();

	@BeforeEach
	void useStandIn() throws Exception {
		// osql below launches this same path.
		SystemConstants.SqlCmdName = Gui.osql();
		SysConfig sc = new SysConfig();
		sc.setDiskWarnMBytes(0);
		DB.saveSysConfig(sc);
		DbConfig dc = new DbConfig();
		dc.setDbUser("sa");
		dc.setDbPassword(PASS);
		DB.saveDbConfig(dc);
	}

	/**
	 * Creates a database whose data file holds the given content; returns that file. Its files
	 * get Windows names, as SQL Server reports them, which Restore looks for.
	 */
	private File createDb(String name, String content) throws Exception {
		String data = "C:\\MSSQL\\Data\\" + name + ".mdf";
		// Dropping first makes creation repeatable. The exit code is ignored because the database
		// may not exist yet.
		osql("drop DATABASE [" + name + "]");
		// The log file name is the data path with .ldf appended, for example
		// C:\MSSQL\Data\old_db.mdf.ldf.
		assertEquals(0, osql("CREATE DATABASE [" + name
				+ "] ON PRIMARY (NAME=[" + name + "], FILENAME='" + data + "', SIZE=3MB, FILEGROWTH=1MB)"
				+ " LOG ON (NAME=[" + name + "_log], FILENAME='" + data + ".ldf', SIZE=1MB, FILEGROWTH=1MB)"));
		// The content is written after CREATE, so it replaces whatever the tool left in the data
		// file. Tests later read this file to see which version a restore brought back.
		Files.writeString(new File(data).toPath(), content);
		return new File(data);
	}

	/** Runs a statement through the stand-in with a trusted login; returns its exit code. */
	private int osql(String query) throws Exception {
		// -E asks for a trusted login, so no user or password is passed. waitFor returns the
		// tool's exit code.
		return new ProcessBuilder(SystemConstants.SqlCmdName, "-E", "-Q", query).start().waitFor();
	}

	/**
	 * Listeners are added before actionPerformed, and the test relies on the work finishing before
	 * it returns. The result holds the over messages, plus exception messages prefixed with
	 * "exception:", in arrival order.
	 */
	private List<String> run(Progress progress) {
		List<String> over = new ArrayList<String>();
		progress.addProgressListener(new ProgressListener() {
			public void over(String desc) {
				over.add(desc);
			}

			public void progress(String desc) {
				progressLines.add(desc);
			}

			public void exception(String desc, Exception e) {
				over.add("exception: " + desc);
			}
		});
		progress.actionPerformed();
		return over;
	}

	private File backup(String db) {
		File bak = new File(dir, db + ".bak");
		// get(0) is the first completion message. If there is none, get throws and the test fails.
		assertTrue(run(new Backup("sa", PASS, db, bak.getPath())).get(0).contains("备份成功"));
		return bak;
	}

	@Test
	void listsTheCreatedDatabasesAndRefusesAWrongPassword() throws Exception {
		createDb("listed_db", "");
		assertTrue(MsSqlDB.getAllDatabases("sa", PASS).contains("listed_db"));
		// Blank credentials must list the same databases. A wrong password must throw with the
		// login-failure text.
		assertTrue(MsSqlDB.getAllDatabases("", "").contains("listed_db"));
		Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
				() -> MsSqlDB.getAllDatabases("sa", "wrong"));
		assertTrue(e.getMessage().contains("登录失败"));
	}

	@Test
	void declinedPromptForNoTickedDatabaseKeepsTheSavedList() throws Exception {
		createDb("listed_db", "");
		DB.getDao().clear(BackupJob.class);
		DB.saveCanBakDBs(List.of(new CanBakDB("listed_db")));
		SystemConstants.logonUser = DB.getUserByUserName("anquanguanli");
		DBConfigDialog dialog = new DBConfigDialog(null);
		// Answering No to the confirm prompt is the path under test. The finally block restores
		// Yes and logs the user out for later tests.
		Gui.answer = JOptionPane.NO_OPTION;
		try {
			Gui.run(() -> {
				dialog.initData();
				JTable table = Gui.find(dialog, JTable.class, t -> true);
				for (int i = 0; i < table.getRowCount(); i++) {
					// Ticks in column 2 are cleared through the model, so the save sees no
					// database chosen.
					table.getModel().setValueAt(false, i, 2);
				}
				Gui.button(dialog, JButton.class, "保存").doClick();
			});
		} finally {
			Gui.answer = JOptionPane.YES_OPTION;
			SystemConstants.logonUser = null;
			dialog.dispose();
		}
		assertTrue(Gui.lastMessage().contains("你确定不选择可以备份的数据库吗"), Gui.lastMessage());
		// Declining the prompt cancels the save, so the stored list must still start with
		// listed_db.
		assertEquals("listed_db", DB.getAllCanBakDBs().get(0).getDbname());
	}

	@Test
	void scheduledJobWritesABackupIntoItsFolderAndLogsSuccess() throws Exception {
		createDb("job_db", "rows of job_db");
		createDb("job_db2", "rows of job_db2");
		// as on a new installation, where 系统配置 was never saved
		DB.getDao().clear(SysConfig.class);
		BackupJob job = new BackupJob();
		job.setName("every-minute");
		job.setPeriodType(BackupJob.PeriodType.min);
		job.setArgs("1");
		job.setDatabases("job_db,job_db2");
		job.setBackupPath(dir.getPath());
		// Deleting by name first keeps a job with the same name from being in the way.
		DB.deleteBackupJob(job.getName());
		DB.saveBackupJob(job);
		// Logs are queried from one second before the trigger onward.
		Date start = new Date(System.currentTimeMillis() - 1000);
		assertTrue(TaskScheduleManager.instance().startTask(DB.getBackupJob(job.getName())));
		try {
			// Fires the job immediately instead of waiting for the minute trigger. The name and
			// the group string "backcup" must match how the job was registered.
			StdSchedulerFactory.getDefaultScheduler().triggerJob(job.getName(), "backcup");
			List<SysLog> logs = new ArrayList<SysLog>();
			// Polls every 100 ms, up to 300 times (about 30 seconds), until two backup logs by
			// _SYSTEM_ appear.
			for (int i = 0; i < 300 && logs.size() < 2; i++) {
				Thread.sleep(100);
				logs = DB.getSysLog("_SYSTEM_", SysLog.LogType.backup, start, null);
			}
			// Entry 0 must be the end entry. Together, the two infos must report success for both
			// databases.
			assertEquals("备份结束", logs.get(0).getName());
			String infos = logs.get(0).getInfo() + logs.get(1).getInfo();
			assertTrue(infos.contains("job_db 备份成功") && infos.contains("job_db2 备份成功"), infos);
			// the every-minute trigger may add runs of its own
			List<String> baks = List.of(dir.list());
			// Backup names must be the database name, eight digits, six digits and a number, then
			// .bak. The regex checks only the shape.
			assertTrue(baks.stream().anyMatch(n -> n.matches("job_db_\\d{8}_\\d{6}_\\d+\\.bak")), baks.toString());
			assertTrue(baks.stream().anyMatch(n -> n.matches("job_db2_\\d{8}_\\d{6}_\\d+\\.bak")), baks.toString());
		} finally {
			// Stopping in finally keeps the every-minute job from running on into later tests.
			TaskScheduleManager.instance().stopTask(DB.getBackupJob(job.getName()));
		}
	}

	@Test
	void backupOfAMissingDatabaseFailsWithTheToolsReason() {
		// Backing up a database that does not exist must fail and pass on the tool's Msg 911 text.
		String over = run(new Backup("sa", PASS, "no_such_db", new File(dir, "x.bak").getPath())).get(0);
		assertTrue(over.contains("备份失败") && over.contains("Msg 911"), over);
	}

	@Test
	void restoreOverAnExistingDatabaseBringsBackTheBackedUpContent() throws Exception {
		File data = createDb("old_db", "version 1");
		File bak = backup("old_db");
		// Overwrites the live data file after the backup, so only a working restore brings version
		// 1 back.
		Files.writeString(data.toPath(), "version 2");

		assertEquals(List.of("old_db 恢复成功"), run(new Restore("sa", PASS, "old_db", bak.getPath(), null)));
		// The restored content is read from a file named by appending _old_db_0 to the data path,
		// not from the data file itself.
		assertEquals("version 1", Files.readString(new File(data.getAbsolutePath() + "_old_db_0").toPath()));
		assertTrue(MsSqlDB.getAllDatabases("sa", PASS).contains("old_db"));
	}

	@Test
	void failedRestoreOverAnExistingDatabaseKeepsItOnline() throws Exception {
		File data = createDb("kept_db", "kept rows");
		Files.writeString(new File(dir, "bad.bak").toPath(), "not a backup");
		// A file that is not a backup must make the restore report failure and leave the data file
		// untouched.
		assertEquals(List.of("kept_db 恢复失败"),
				run(new Restore("sa", PASS, "kept_db", new File(dir, "bad.bak").getPath(), null)));
		assertEquals("kept rows", Files.readString(data.toPath()));
		// an offline database could not be backed up
		backup("kept_db");
	}

	@Test
	void restoreIntoANewDatabaseCreatesItWithItsOwnFiles() throws Exception {
		createDb("source_db", "source rows");
		File bak = backup("source_db");
		String newDir = new File(dir, "new").getPath();
		// Drops copy_db first so the restore has to create it. The exit code is ignored.
		osql("drop DATABASE [copy_db]");

		assertEquals(List.of("copy_db 恢复成功"), run(new Restore("sa", PASS, "copy_db", bak.getPath(), newDir)));
		// No progress line from either the backup or the restore may carry tool error text such as
		// Msg or OSQL:.
		assertTrue(progressLines.stream().noneMatch(line -> line.contains("Msg") || line.contains("OSQL:")), progressLines.toString());
		// The new database's files land in newDir. copy_db_file_0 must hold the source rows, and
		// copy_db_file_1 must exist.
		assertEquals("source rows", Files.readString(new File(newDir, "copy_db_file_0").toPath()));
		assertTrue(new File(newDir, "copy_db_file_1").exists());
		assertTrue(MsSqlDB.getAllDatabases("sa", PASS).contains("copy_db"));
	}

	@Test
	void failedRestoreIntoANewDatabaseRemovesIt() throws Exception {
		String newDir = new File(dir, "new").getPath();
		Files.writeString(new File(dir, "bad.bak").toPath(), "not a backup");
		assertEquals(List.of("bad_db 恢复失败"),
				run(new Restore("sa", PASS, "bad_db", new File(dir, "bad.bak").getPath(), newDir)));
		// A failed restore into a new database must not leave bad_db listed.
		assertFalse(MsSqlDB.getAllDatabases("sa", PASS).contains("bad_db"));
	}
}
