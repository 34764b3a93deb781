/*
 * Sets the disk threshold and the password strategy through SysConfigDialog's formatted fields,
 * found by their order, and saves each on the event thread. A minimum length below 10 or a fail
 * limit above 3 is refused with a message. A valid pair is stored in DB and applied to password
 * checks. The default strategy is restored after each test.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.PwdStrategy;
import com.altara.backup.service.UserPasswordStrategyManager;

import javax.swing.JFormattedTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SysConfigDialogTest {
	private final SysConfigDialog dialog = new SysConfigDialog(null);

	private JFormattedTextField field(int index) {
		return Gui.nth(dialog, JFormattedTextField.class, index);
	}

	@AfterEach
	void restoreDefaults() {
		UserPasswordStrategyManager.getInstance().setPasswordStrategy(new PwdStrategy());
		SystemConstants.logonUser = null;
		dialog.dispose();
	}

	@Test
	void savesDiskThresholdAndPasswordStrategyWithinTheirLimits() throws Exception {
		SystemConstants.logonUser = DB.getUserByUserName("anquanguanli");
		Gui.run(() -> {
			dialog.initData();
			field(0).setValue(800L);
			dialog.saveSysConfig();
		});
		assertEquals(800, DB.getSysConfig().getDiskWarnMBytes());

		Gui.run(() -> {
			field(1).setValue(9L);
			dialog.savePwdStg();
		});
		assertTrue(Gui.lastMessage().contains("不能低于10"));
		// A refused minimum length is put back in the field as 10.
		assertEquals(10, ((Number) field(1).getValue()).intValue());
		Gui.run(() -> {
			field(2).setValue(4L);
			dialog.savePwdStg();
		});
		assertTrue(Gui.lastMessage().contains("不能超过3次"));
		// The fail limit of 4 is refused too, so the stored minimum stays 10.
		assertEquals(10, DB.getPwdStrategy().getMinLength());

		Gui.run(() -> {
			field(1).setValue(12L);
			field(2).setValue(2L);
			dialog.savePwdStg();
		});
		assertEquals(12, DB.getPwdStrategy().getMinLength());
		assertEquals(2, DB.getPwdStrategy().getFailLimit());
		// With a minimum of 12, ten characters fail, twelve mixed letters and digits pass, and
		// twelve letters only or digits only fail.
		assertNotNull(UserPasswordStrategyManager.checkPassword("abcde12345"));
		assertNull(UserPasswordStrategyManager.checkPassword("abcdef123456"));
		assertNotNull(UserPasswordStrategyManager.checkPassword("abcdefghijkl"));
		assertNotNull(UserPasswordStrategyManager.checkPassword("123456789012"));
	}
}
