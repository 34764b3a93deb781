/*
 * Drives UserConfigDialog through its own widgets inside Gui.run, then checks the result in three
 * places: the user table, the DB lookups and the text returned by Gui.lastMessage. Each test
 * method gets a new instance of this class under JUnit Jupiter's default lifecycle, so it builds
 * its own dialog and looks up its table. The first test signs in as anquanguanli and calls
 * initData. It then adds operator1 and tries to delete anquanguanli. The second test resets the
 * selected row, then calls setUser twice and checks what the panel shows.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserConfigDialogTest {
	private final UserConfigDialog dialog = new UserConfigDialog(null);
	/**
	 * The predicate accepts any table, so this is whichever JTable Gui.find meets first in the
	 * dialog.
	 */
	private final JTable table = Gui.find(dialog, JTable.class, t -> true);

	@AfterEach
	void close() {
		// logonUser is static and the first test sets it, so it is cleared here before the next
		// test's dialog is built.
		SystemConstants.logonUser = null;
		dialog.dispose();
	}

	/**
	 * Matches column 0 exactly and returns -1 for a name not shown. JTable.setRowSelectionInterval
	 * rejects -1 with an IllegalArgumentException.
	 */
	private int row(String userName) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (userName.equals(table.getValueAt(i, 0))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	void addsASystemManagerAndRefusesToDeleteTheOnlySecurityManager() throws Exception {
		// Removing operator1 first means the add below does not depend on what an earlier run left
		// in DB.
		DB.removeUser("operator1");
		SystemConstants.logonUser = DB.getUserByUserName("anquanguanli");
		Gui.run(() -> {
			dialog.initData();
			// The exact class check skips JPasswordField, which extends JTextField, so only the
			// plain user-name field matches.
			Gui.find(dialog, JTextField.class, f -> f.getClass() == JTextField.class).setText("operator1");
			// Both password fields get the same text.
			Gui.nth(dialog, JPasswordField.class, 0).setText("operator12345");
			Gui.nth(dialog, JPasswordField.class, 1).setText("operator12345");
			Gui.button(dialog, JRadioButton.class, "系统管理员").doClick();
			Gui.button(dialog, JCheckBox.class, "数据库配置").doClick();
			Gui.button(dialog, JCheckBox.class, "备份管理").doClick();
			Gui.button(dialog, JButton.class, "添加").doClick();
		});
		assertEquals("添加用户成功!", Gui.lastMessage());
		int row = row("operator1");
		assertEquals("系统管理员", table.getValueAt(row, 1));
		// The expected value lists both checked permission labels in one cell, joined by a comma
		// with no space.
		assertEquals("数据库配置,备份管理", table.getValueAt(row, 2));

		Gui.run(() -> {
			table.setRowSelectionInterval(row("anquanguanli"), row("anquanguanli"));
			Gui.button(dialog, JButton.class, "删除").doClick();
		});
		// Passing the message as the failure text shows what the dialog actually said when the
		// check fails.
		assertTrue(Gui.lastMessage().contains("无法删除"), Gui.lastMessage());
		assertNotNull(DB.getUserByUserName("anquanguanli"));
		assertTrue(row("anquanguanli") >= 0);
	}

	@Test
	void resetClearsTheRoleAndEditingShowsTheButtonsAgain() throws Exception {
		// The panel is looked up outside Gui.run, before initData, and the same reference is read
		// after each run.
		UserInfoPanel panel = Gui.find(dialog, UserInfoPanel.class, p -> true);
		Gui.run(() -> {
			dialog.initData();
			table.setRowSelectionInterval(row("anquanguanli"), row("anquanguanli"));
			Gui.button(dialog, JButton.class, "重置").doClick();
		});
		assertNull(panel.getRoleSelected());
		assertFalse(Gui.button(dialog, JRadioButton.class, "安全管理员").isSelected());

		Gui.run(() -> {
			panel.setUser(DB.getUserByUserName("anquanguanli"), false);
			panel.setUser(null, true);
		});
		// The check is on the add button's parent container being visible, not on the button
		// itself.
		assertTrue(Gui.button(dialog, JButton.class, "添加").getParent().isVisible());
	}
}
