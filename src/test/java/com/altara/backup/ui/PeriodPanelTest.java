/*
 * Loads a weekly job with days 1 and 7 at 2:30 into a PeriodPanel and reads it back. It expects
 * the same type, days, hour and minute, and a summary naming Sunday and Saturday, so day 1 is
 * Sunday.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altara.backup.Gui;
import com.altara.backup.entity.BackupJob;

import org.junit.jupiter.api.Test;

class PeriodPanelTest {

	@Test
	void storedWeeklyJobIsReselectedAsSaved() throws Exception {
		BackupJob stored = new BackupJob();
		stored.setPeriodType(BackupJob.PeriodType.week);
		stored.setArgs("1,7");
		stored.setHour(2);
		stored.setMin(30);
		PeriodPanel panel = new PeriodPanel();
		BackupJob[] shown = new BackupJob[1];
		Gui.run(() -> {
			panel.setBackupJob(stored);
			shown[0] = panel.getBackupJob();
		});
		assertEquals(BackupJob.PeriodType.week, shown[0].getPeriodType());
		assertEquals("1,7", shown[0].getArgs());
		assertEquals(2, shown[0].getHour());
		assertEquals(30, shown[0].getMin());
		assertEquals("每周日,六的2时30分运行", shown[0].getPeriodString());
	}
}
