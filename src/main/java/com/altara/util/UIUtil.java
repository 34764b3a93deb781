/*
 * Two static Swing helpers. One centres a window on the screen size reported by the default
 * toolkit. The other makes a JList's selection exactly the given values.
 */
package com.altara.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * 界面工具方法
 */
public class UIUtil {

	/** 将窗口居中于屏幕 **/
	public static void centerWindow(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the window's current size, so size the window before centring it. A window larger
		// than the screen gets a negative offset.
		window.setLocation((screen.width - window.getWidth()) / 2,
				(screen.height - window.getHeight()) / 2);
	}

	/** 选中列表中与给定值相等的各项,其余项不选 **/
	public static void setJListSelectedValue(JList list, String[] values) {
		list.clearSelection();
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			for (String value : values) {
				if (value.equals(model.getElementAt(i))) {
					list.addSelectionInterval(i, i);
				}
			}
		}
	}
}
