/*
 * Logs on through a real LoginFrame by filling its user and password fields and calling doLogon on
 * the event thread, then reads the red warning label. One frame is reused across logon calls
 * within a test, so failure counts build up. The tests cover a wrong then a right password with
 * the name in different case, three daily failures locking an account, and an unknown user. Every
 * frame is disposed after each test.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.User;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginFrameTest {
	private LoginFrame frame;

	private String logon(String user, String pass) throws Exception {
		Gui.run(() -> {
			if (frame == null) {
				frame = new LoginFrame();
			}
			// Comparing getClass exactly skips JPasswordField, which extends JTextField, so this
			// finds the user-name field.
			Gui.find(frame, JTextField.class, f -> f.getClass() == JTextField.class).setText(user);
			Gui.find(frame, JPasswordField.class, f -> true).setText(pass);
			frame.doLogon();
		});
		// Read after run returns. The first red label found is taken as the warning.
		return Gui.find(frame, JLabel.class, l -> l.getForeground().equals(java.awt.Color.RED)).getText();
	}

	@AfterEach
	void closeWindows() throws Exception {
		SystemConstants.logonUser = null;
		Gui.run(() -> {
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}

	@Test
	void firstRunAccountLogsInAndWrongPasswordIsCounted() throws Exception {
		String warn = logon("anquanguanli", "wrongpassword");
		assertNull(SystemConstants.logonUser);
		assertTrue(warn.contains("今日已失败1次，还可尝试2次"), warn);

		// The name differs only in case and still logs in, so user-name matching ignores case.
		logon("AnQuanGuanLi", "abcde12345");
		assertEquals("anquanguanli", SystemConstants.logonUser.getUserName());
		assertEquals("安全管理员", SystemConstants.logonUser.getRole());
	}

	@Test
	void thirdWrongPasswordOfTheDayLocksTheAccount() throws Exception {
		if (DB.getUserByUserName("locktest") == null) {
			DB.addUser(new User("locktest", "locktest123", "系统管理员", "系统配置"));
		}
		logon("locktest", "bad-1");
		logon("locktest", "bad-2");
		assertTrue(logon("locktest", "bad-3").contains("被限制登录"));

		String warn = logon("locktest", "locktest123");
		assertNull(SystemConstants.logonUser);
		assertTrue(warn.contains("请明天再试"), warn);
	}

	@Test
	void unknownUserIsRefused() throws Exception {
		assertEquals("用户不存在.", logon("nobody", "abcde12345"));
		assertNull(SystemConstants.logonUser);
	}
}
