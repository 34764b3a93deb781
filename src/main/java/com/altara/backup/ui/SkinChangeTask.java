/*
 * Switches the Substance look and feel to the skin class named by skin[idx], shows that name in
 * the app's user label and refreshes the frame.
 */
package com.altara.backup.ui;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class SkinChangeTask implements Runnable {
	private final BackupApp app;
	private final String[] skin;
	private final int idx;
	
	SkinChangeTask(BackupApp app, String[] skin, int idx) {
		this.app = app;
		this.skin = skin;
		this.idx = idx;
	}
	
	public void run() {
		try {
			app.userLabel.setText("皮肤:" + skin[idx]);
			// Errors are only printed.
			UIManager.setLookAndFeel("org.pushingpixels.substance.api.skin." + skin[idx]);
			SwingUtilities.updateComponentTreeUI(app.frmUpmv);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
