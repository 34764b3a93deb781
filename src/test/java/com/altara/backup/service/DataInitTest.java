/*
 * Seeds database settings, one backable database, one backup job and one operate log entry. It
 * then runs DataInit.main and checks that all four are gone.
 */
package com.altara.backup.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.db.DB;
import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.CanBakDB;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.entity.SysLog;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataInitTest {

	@Test
	void clearsConfigurationLogsAndJobsButKeepsUsers() {
		DbConfig dc = new DbConfig();
		dc.setDbUser("sa");
		dc.setDbPassword("x");
		DB.saveDbConfig(dc);
		DB.saveCanBakDBs(Collections.singletonList(new CanBakDB("sales")));
		BackupJob job = new BackupJob();
		job.setName("datainit-job");
		job.setDatabases("sales");
		job.setPeriodType(BackupJob.PeriodType.min);
		job.setArgs("5");
		DB.saveBackupJob(job);
		LogManager.getInstance().sysLog(SysLog.LogType.operate, "t", new Date(), "datainit", "t");

		// main is called directly in this JVM, so it works on the same DB store that the seeding
		// used.
		DataInit.main(new String[0]);

		assertNull(DB.getDbConfig());
		assertTrue(DB.getAllCanBakDBs().isEmpty());
		assertTrue(DB.getAllBackupJobs().isEmpty());
		assertEquals(0, DB.getSysLog(null, null, null, null).size());
		// Users are kept by the reset. The account checked here is one this test never added.
		assertNotNull(DB.getUserByUserName("anquanshenji"));
	}
}
