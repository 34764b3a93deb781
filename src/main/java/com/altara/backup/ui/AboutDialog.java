/*
 * Builds a non-resizable dialog showing the application name in a large bold label, with one
 * right-aligned close button. All setup happens in the constructor. The caller must still make the
 * dialog visible.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * 关于对话框
 */
@SuppressWarnings("serial")
public class AboutDialog extends JDialog {

	public AboutDialog(Window parent) {
		super(parent);
		setIconImage(ImageIconConstants.App_Icon);
		setResizable(false);
		setTitle("关于");
		// Places the dialog at 100,100 with a 360 by 200 size. A caller can move it, for example
		// with UIUtil.centerWindow, before showing it.
		setBounds(100, 100, 360, 200);
		getContentPane().setLayout(new BorderLayout());

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(20, 10, 10, 10));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		JLabel nameLabel = new JLabel("示例容灾备份系统V1.0");
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// deriveFont keeps the look-and-feel's default font family and changes only the style to
		// bold and the size to 18 points.
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 18f));
		contentPanel.add(nameLabel, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		JButton cancelButton = new JButton("关闭");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// dispose releases the dialog's native resources. Swing recreates them if the same
				// instance is shown again.
				dispose();
			}
		});
		buttonPane.add(cancelButton);
	}
}
