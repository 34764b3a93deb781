/*
 * With nobody logged on, clicks a main-window button and answers No, expecting the close prompt.
 * It then sends a window-closing event and expects the window disposed and a login frame shown.
 */
package com.altara.backup.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altara.backup.Gui;
import com.altara.backup.constant.SystemConstants;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class BackupAppTest {
	@Test
	void withNoUserLoggedOnAButtonOnlyAsksToCloseAndClosingTheWindowShowsTheLogin() throws Exception {
		SystemConstants.logonUser = null;
		BackupApp app = new BackupApp();
		// No declines the close prompt. The finally block puts Yes back for later dialogs.
		Gui.answer = JOptionPane.NO_OPTION;
		try {
			Gui.run(() -> Gui.button(app.frmUpmv, JButton.class, "基本信息").doClick());
		} finally {
			Gui.answer = JOptionPane.YES_OPTION;
		}
		assertTrue(Gui.lastMessage().contains("确定要关闭备份软件"), Gui.lastMessage());

		Gui.run(() -> app.frmUpmv.dispatchEvent(new WindowEvent(app.frmUpmv, WindowEvent.WINDOW_CLOSING)));
		assertFalse(app.frmUpmv.isDisplayable());
		assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof LoginFrame && f.isVisible()));
		// Disposes every frame, the login frame included, so no window outlives the test.
		Gui.run(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
	}
}
