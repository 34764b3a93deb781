/*
 * Changes a fresh user's own password through ProfileDialog. It fills the three password fields in
 * order (old, new, repeat), calls modifyPassword on the event thread and reads the message shown.
 * A wrong old password, a mismatched repeat and a too-short new password are each refused with the
 * stored password unchanged. Only the valid change is saved.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.User;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

class ProfileDialogTest {

	private String modify(ProfileDialog pd, String oldP, String newP, String newP2) throws Exception {
		Gui.run(() -> {
			Gui.nth(pd, JPasswordField.class, 0).setText(oldP);
			Gui.nth(pd, JPasswordField.class, 1).setText(newP);
			Gui.nth(pd, JPasswordField.class, 2).setText(newP2);
			pd.modifyPassword();
		});
		return Gui.lastMessage();
	}

	@Test
	void changesOwnPasswordOnlyWithRightOldPasswordAndValidNewOne() throws Exception {
		// Removing and then re-adding the user gives a known starting password on every run.
		DB.removeUser("profiletest");
		DB.addUser(new User("profiletest", "abcde12345", "系统管理员", "系统配置"));
		SystemConstants.logonUser = DB.getUserByUserName("profiletest");
		ProfileDialog pd = new ProfileDialog(null);
		Gui.run(pd::initData);

		assertTrue(modify(pd, "wrong12345", "newpass12345", "newpass12345").contains("旧密码有误"));
		assertTrue(modify(pd, "abcde12345", "newpass12345", "newpass1234").contains("不一致"));
		assertTrue(modify(pd, "abcde12345", "short1", "short1").contains("密码长度不足"));
		assertEquals("abcde12345", DB.getUserByUserName("profiletest").getPassword());

		assertEquals("密码修改成功!", modify(pd, "abcde12345", "newpass12345", "newpass12345"));
		assertEquals("newpass12345", DB.getUserByUserName("profiletest").getPassword());
		SystemConstants.logonUser = null;
		pd.dispose();
	}
}
