/*
 * Stores four operate logs for a test user on both sides of each end of a two-day range. It
 * filters them in SysLogDialog by user, type and the begin and end date fields, then compares the
 * names shown in column 2. It then exports the shown rows through the file chooser that Gui
 * answers, and checks the header and every cell against the table.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.SysLog;
import com.altara.backup.entity.User;
import com.altara.util.DateChooser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTable;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SysLogDialogTest {
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private final SysLogDialog dialog = new SysLogDialog(null);
	/**
	 * Found once, since queries refill this same table.
	 */
	private final JTable table = Gui.find(dialog, JTable.class, t -> true);

	@AfterEach
	void close() {
		SystemConstants.logonUser = null;
		dialog.dispose();
	}

	private void log(String time, String name) throws Exception {
		DB.addSysLog(new SysLog(SysLog.LogType.operate, name, sdf.parse(time), "logtest", name));
	}

	private Set<Object> query(String begin, String end) throws Exception {
		Gui.run(() -> {
			// Text goes straight into the DateChooser fields, so doQuery parses it exactly as
			// typed.
			Gui.nth(dialog, DateChooser.class, 0).setText(begin);
			Gui.nth(dialog, DateChooser.class, 1).setText(end);
			dialog.doQuery();
		});
		Set<Object> names = new HashSet<Object>();
		for (int i = 0; i < table.getRowCount(); i++) {
			names.add(table.getValueAt(i, 2));
		}
		return names;
	}

	@Test
	void dateRangeKeepsBothEndsAndExportWritesTheRowsShown(@TempDir File dir) throws Exception {
		if (DB.getUserByUserName("logtest") == null) {
			DB.addUser(new User("logtest", "logtest1234", "安全审计员", "日志管理"));
		}
		// Clears this user's earlier logs so only the four below are counted.
		DB.clearSysLog("logtest", null, null, null);
		// Entries sit one millisecond outside and exactly on each end of the range. Keeping "last"
		// needs the end field to reach 23:59:59.999.
		log("2001-03-04 23:59:59.999", "before");
		log("2001-03-05 00:00:00.000", "first");
		log("2001-03-06 23:59:59.999", "last");
		log("2001-03-07 00:00:00.000", "after");
		SystemConstants.logonUser = DB.getUserByUserName("anquanshenji");
		Gui.run(() -> {
			dialog.initData();
			Gui.nth(dialog, JComboBox.class, 0).setSelectedItem("logtest");
			Gui.nth(dialog, JComboBox.class, 1).setSelectedItem("用户操作");
		});

		assertEquals(Set.of("first", "last"), query("2001-03-05", "2001-03-06"));
		assertEquals(Set.of("before", "first", "last"), query("", "2001-03-06"));
		// A lone space trims to blank, meaning no upper bound, so "after" appears.
		assertEquals(Set.of("first", "last", "after"), query("2001-03-05", " "));

		// The chosen name has no extension. The export is expected to write logs.xls.
		Gui.chosenFile = new File(dir, "logs");
		Gui.run(dialog::doExport);
		Workbook book = Workbook.getWorkbook(new File(dir, "logs.xls"));
		Sheet sheet = book.getSheet(0);
		assertEquals("操作人", sheet.getCell(4, 0).getContents());
		// Row 0 holds the headers, so table row i sits in sheet row i+1 across six columns.
		assertEquals(table.getRowCount() + 1, sheet.getRows());
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int j = 0; j < 6; j++) {
				assertEquals(String.valueOf(table.getValueAt(i, j)), sheet.getCell(j, i + 1).getContents());
			}
		}
		book.close();
	}
}
