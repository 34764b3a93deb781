/*
 * Presents and edits two groups of system settings: the disk-space warning threshold in megabytes,
 * and the password strategy (minimum length and login failure limit). The constructor only builds
 * the widgets. initData then reads both settings from DB, creating defaults when none exist, and
 * fills the three formatted fields. Each save button reads only its own group's fields, persists
 * that group alone, and writes an audit entry under the logged-on user's name.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.PwdStrategy;
import com.altara.backup.entity.SysConfig;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.UserPasswordStrategyManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class SysConfigDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * getValue yields a Number, either the one initData set or the one DecimalFormat parsed when
	 * an edit was committed.
	 */
	private JFormattedTextField diskSizeTextField;
	private JFormattedTextField minLenTextField;
	private JFormattedTextField failLimitTextField;

	/**
	 * Launch the application.
	 */

	public static void main(String[] args) {
		try {
			// Standalone launch with no parent window; initData is not called here, so the fields
			// start empty.
			SysConfigDialog dialog = new SysConfigDialog(null);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run after the constructor and before either save button is used, since both saves cast
	 * the field values to Number.
	 */
	public void initData(){
		SysConfig sc = DB.getSysConfig();
		if (null == sc){
			sc = new SysConfig();
			// When nothing is stored yet, a config with a 500 MB threshold is saved at once so
			// later reads find it.
			sc.setDiskWarnMBytes(500);
			DB.saveSysConfig(sc);
		}
		diskSizeTextField.setValue(sc.getDiskWarnMBytes());
		
		
		PwdStrategy stg = DB.getPwdStrategy();
		if (null == stg){
			stg = new PwdStrategy();
			// A missing strategy is replaced by a fresh PwdStrategy handed to the strategy
			// manager, and the two fields then show that object's default values.
			UserPasswordStrategyManager.getInstance().setPasswordStrategy(stg);
		}
		minLenTextField.setValue(stg.getMinLength());
		failLimitTextField.setValue(stg.getFailLimit());
	}

	public void saveSysConfig(){
		// intValue truncates a parsed fraction, so 750.9 becomes 750; the new SysConfig carries
		// only the threshold.
		int size = ((Number)diskSizeTextField.getValue()).intValue();
		SysConfig sc = new SysConfig();
		sc.setDiskWarnMBytes(size);
		DB.saveSysConfig(sc);
		// Reads the user name from SystemConstants.logonUser, so a logged-on user must be set; the
		// same message goes to the application log and to the system log.
		LogManager.getInstance().info(getClass(), "用户 "+SystemConstants.logonUser.getUserName() + " 修改了系统备份设置(磁盘限额)");
		LogManager.getInstance().sysLog("系统配置", new Date(), SystemConstants.logonUser.getUserName(), "修改了系统备份设置(磁盘限额)");
		
		JOptionPane.showMessageDialog(this, "保存成功");
	}
	
	public void savePwdStg(){
		int minLen = ((Number)minLenTextField.getValue()).intValue();
		// Checked before the fail limit. With 8 entered, the field is reset to 10 and nothing is
		// saved, so the user must press save again. If both values are out of range, only this one
		// is corrected on the first press.
		if (minLen < 10){
			JOptionPane.showMessageDialog(this, "密码最小长度不能低于10个");
			minLenTextField.setValue(10);
			return;
		}
		int limit = ((Number)failLimitTextField.getValue()).intValue();
		// Only values above 3 are rejected: 5 is reset to 3 and the save is abandoned.
		if(limit > 3){
			JOptionPane.showMessageDialog(this, "失败上限不能超过3次");
			failLimitTextField.setValue(3);
			return;
		}
		
		// Both values reach the strategy manager only after both checks have passed.
		PwdStrategy stg = new PwdStrategy();
		stg.setMinLength(minLen);
		stg.setFailLimit(limit);
		UserPasswordStrategyManager.getInstance().setPasswordStrategy(stg);
		
		LogManager.getInstance().info(getClass(), "用户 "+SystemConstants.logonUser.getUserName() + " 修改了系统密码策略");
		LogManager.getInstance().sysLog("系统配置", new Date(), SystemConstants.logonUser.getUserName(), "修改了系统密码策略" );
		JOptionPane.showMessageDialog(this, "保存成功");
	}
	
	/**
	 * Create the dialog.
	 */
	public SysConfigDialog(Window parent) {
		super(parent);
		setIconImage(ImageIconConstants.App_Icon);
		setTitle("\u7CFB\u7EDF\u914D\u7F6E");
		setResizable(false);
		// Fixed size because resizing is disabled. The content panel puts the backup group at the
		// top, the password group in the centre and the close-button row at the bottom.
		setBounds(100, 100, 515, 273);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "\u5907\u4EFD\u53C2\u6570", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setPreferredSize(new Dimension(450, 80));
		contentPanel.add(panel, BorderLayout.NORTH);
		panel.setLayout(new GridLayout(1, 1, 0, 0));
		
		JPanel panel_1 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel.add(panel_1);
		
		JLabel lblNewLabel_1 = new JLabel("备份空间不足");
		panel_1.add(lblNewLabel_1);
		
		// DecimalFormat makes the field parse typed digits into a Number, which saveSysConfig
		// casts.
		diskSizeTextField = new JFormattedTextField(new DecimalFormat());
		panel_1.add(diskSizeTextField);
		diskSizeTextField.setColumns(10);
				
		JLabel lblNewLabel_2 = new JLabel("M 时提示             ");
		panel_1.add(lblNewLabel_2);
		
		
		JButton btnNewButton_2 = new JButton("保存");
		panel_1.add(btnNewButton_2);
		
		// Saves only the disk threshold; the password fields are not read.
		btnNewButton_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSysConfig();
			}
		});
		
		JPanel panel1 = new JPanel();
		panel1.setBorder(new TitledBorder(null, "密码策略", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPanel.add(panel1, BorderLayout.CENTER);
		// Three rows: minimum length, failure limit, and the save button.
		panel1.setLayout(new GridLayout(3, 1, 0, 0));
		
		JPanel panel_11 = new JPanel();
		FlowLayout flowLayout1 = (FlowLayout) panel_11.getLayout();
		flowLayout1.setAlignment(FlowLayout.LEFT);
		panel1.add(panel_11);
		
		JLabel lblNewLabel_3 = new JLabel("密码最小长度：");
		panel_11.add(lblNewLabel_3);
		
		minLenTextField = new JFormattedTextField(new DecimalFormat());
		panel_11.add(minLenTextField);
		minLenTextField.setColumns(6);
		
		JLabel lblNewLabel = new JLabel("(最小长度不能低于10)");
		lblNewLabel.setForeground(Color.RED);
		panel_11.add(lblNewLabel);
		
		JPanel panel_12 = new JPanel();
		FlowLayout flowLayout2 = (FlowLayout) panel_12.getLayout();
		flowLayout2.setAlignment(FlowLayout.LEFT);
		panel1.add(panel_12);
		
		JLabel lblNewLabel_6 = new JLabel("登录失败上限：");
		panel_12.add(lblNewLabel_6);
		
		failLimitTextField = new JFormattedTextField(new DecimalFormat());
		panel_12.add(failLimitTextField);
		failLimitTextField.setColumns(6);
				
		JLabel lblNewLabel_7 = new JLabel("次");
		panel_12.add(lblNewLabel_7);
		
		JLabel lblNewLabel_4 = new JLabel("(上限不能超过3次)");
		lblNewLabel_4.setForeground(Color.RED);
		panel_12.add(lblNewLabel_4);
		
		JPanel panel_13 = new JPanel();
		panel1.add(panel_13);
		
		JButton btnNewButton_21 = new JButton("保存");
		// Saves only the password strategy, subject to the range checks in savePwdStg.
		btnNewButton_21.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				savePwdStg();
			}
		});
		panel_13.add(btnNewButton_21);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		

		JButton cancelButton = new JButton("\u5173\u95ED");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without saving; uncommitted edits in either group are discarded.
				dispose();
			}
		});
		buttonPane.add(cancelButton);

	}

}
