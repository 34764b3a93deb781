/*
 * Swing dialog that lets the logged-on user restore a .bak backup file, either into an existing
 * database picked from a combo box or into a new database given by a name and a data-file
 * directory. initData fills the combo box with names from MsSqlDB, using the credentials from
 * DB.getDbConfig(). doRestore checks the form, asks for confirmation, then builds a Restore,
 * registers this dialog as its ProgressListener and starts it. The progress, exception and over
 * callbacks report to the log area, the red status label and LogManager, and over reloads the
 * database list. The constructor does not call initData, so the combo box stays empty until
 * initData is called.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.db.MsSqlDB;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.entity.SysLog;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.Progress;
import com.altara.backup.service.ProgressListener;
import com.altara.backup.service.Restore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 数据库还原窗口
 */
public class RestoreDialog extends JDialog implements ProgressListener {

	/**
	 * Path of the backup file; doRestore trims it and stops when the result is empty.
	 */
	private JTextField bakFileTextField;
	private JLabel progressLabel;
	private JButton restoreButton;
	private JButton newDbChooseButton;
	/**
	 * Raw combo box whose model must stay a DefaultComboBoxModel, because initData casts
	 * getModel() to that type.
	 */
	private JComboBox dbComboBox;
	/**
	 * Read by doRestore only while createNewCheckBox is selected, as is newDbPathTextField.
	 */
	private JTextField newDbTextField;
	private JCheckBox createNewCheckBox;
	private JLabel lblNewLabel_2;
	private JPanel panel;
	private JPanel panel_1;
	private JPanel panel_2;
	private JLabel lblNewLabel_3;
	private JLabel lblNewLabel_4;
	private JTextField newDbPathTextField;
	/**
	 * Vertical split with the settings panel on top and the log scroll pane below.
	 */
	private JSplitPane topPanel;

	public static void main(String[] args) {
		try {
			// Started without a parent window and without initData, so the database list stays
			// empty. Restoring and every callback read SystemConstants.logonUser, which must be
			// set first.
			RestoreDialog dialog = new RestoreDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private JScrollPane scrollPane;
	private JTextArea logTextArea;

	@Override
	public void over(String desc) {
		// The message dialog is modal, so the log line, the log records and the list refresh run
		// only after the user dismisses it.
		JOptionPane.showMessageDialog(this, "恢复完毕");
		logTextArea.append("恢复完毕:" + desc + "\r\n");
		LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 进行数据库恢复操作成功:" + desc);
		LogManager.getInstance().sysLog(SysLog.LogType.restore, "运行数据库恢复", new Date(), SystemConstants.logonUser.getUserName(), "进行数据库恢复操作成功:" + desc);
		// Reloads the database list so that a database created by this restore appears in the
		// combo box.
		initData();
	}

	/* 
	 * (non-Javadoc)
	 * @see com.altara.backup.service.ProgressListener#progress(java.lang.String)
	 */
	@Override
	public void progress(String desc) {
		// The log area keeps every step, while the label shows only the latest one; progress
		// writes an info record but no sysLog entry.
		logTextArea.append("恢复进度:" + desc + "\r\n");
		LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 进行数据库恢复操作:" + desc);
		progressLabel.setText(desc);
	}
	@Override
	public void exception(String desc, Exception e) {
		// Only desc is recorded; the exception argument is not used here.
		logTextArea.append("恢复发生异常:" + desc + "\r\n");
		progressLabel.setText(desc);
		LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 进行数据库恢复操作发生异常:" + desc);
		LogManager.getInstance().sysLog(SysLog.LogType.restore, "运行数据库恢复", new Date(), SystemConstants.logonUser.getUserName(), "进行数据库恢复操作发生异常:" + desc);
		JOptionPane.showMessageDialog(this, "恢复失败，发生了异常:" + desc, "异常!", JOptionPane.ERROR_MESSAGE);
	}
	public void initData() {
		// Without a stored configuration, no list can be loaded. The restore button is disabled,
		// and nothing in this class enables it again.
		DbConfig dc = DB.getDbConfig();
		if (dc == null) {
			progressLabel.setText("数据库连接信息没有配置,无法执行恢复操作");
			restoreButton.setEnabled(false);
			return ;
		}
		List<String> dbs = null;
		try {
			// Any failure leaves the current combo entries in place and disables the restore
			// button.
			dbs = MsSqlDB.getAllDatabases(dc.getDbUser(), dc.getDbPassword());
		} catch (Exception e) {
			e.printStackTrace();
			progressLabel.setText("获取数据库信息失败，请检查网络以及数据库连接的配置是否正确.");
			restoreButton.setEnabled(false);
			return ;
		}
		DefaultComboBoxModel cbm = (DefaultComboBoxModel)dbComboBox.getModel();
		// Clearing the model first keeps repeated calls, such as the one from over, from adding
		// duplicate entries.
		cbm.removeAllElements();
		for (String db : dbs) {
			cbm.addElement(db);
		}
	}
	/**
	 * 执行数据库恢复操作
	 */
	public void doRestore() {
		// Checks run in order: file, then the data-file path (new-database mode only), then the
		// database name. For example, with the box ticked, an empty name and the preset path, the
		// check at the name test stops the run.
		String db = null, file = bakFileTextField.getText().trim();
		if (file.length() == 0) {
			progressLabel.setText("请选择要恢复的数据库备份文件，文件名以.bak结尾");
			return ;
		}
		String newDbFilePath = null;
		if (createNewCheckBox.isSelected()){
			db = newDbTextField.getText().trim();
			newDbFilePath = newDbPathTextField.getText().trim();
			if (newDbFilePath.length() == 0) {
				progressLabel.setText("请设置新建数据库的数据文件位置");
				return;
			}
		} else {
			// Returns null when nothing is selected, such as after the checkbox cleared the
			// selection; the null check below catches that.
			db = (String) dbComboBox.getSelectedItem();
		}
		if (db == null || db.length() == 0) {
			progressLabel.setText("请选择要恢复备份的数据库或者手工输入一个新的数据库名称");
			return;
		}
		String confirmTxt = null;
		// newDbFilePath is non-null only in new-database mode. So it picks the confirmation text,
		// and Restore gets null for an existing database.
		if (newDbFilePath != null) {
			confirmTxt = "您确定要新建数据库[" + db + "]并执行恢复操作吗?";
		} else {
			confirmTxt = "您确定要执行恢复操作吗?数据库[" + db + "]里面的原有数据会被备份文件中数据的替换.";
		}
		// Only YES proceeds; NO or closing the prompt leaves everything unchanged.
		if (JOptionPane.showConfirmDialog(this, confirmTxt, "确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			LogManager.getInstance().info(this.getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 即将进行数据库恢复操作。数据库:" + db + ",文件:" + file);
			LogManager.getInstance().sysLog("运行数据库恢复", new Date(), SystemConstants.logonUser.getUserName(), "即将进行数据库恢复操作。数据库:" + db + ",文件:" + file);
			// Clears the log so it shows only this run.
			logTextArea.setText("");
			// Not null-checked; this relies on initData, which disables the restore button when
			// the configuration is missing.
			DbConfig dc = DB.getDbConfig();
			Progress restore = new Restore(dc.getDbUser(), dc.getDbPassword(), db, file, newDbFilePath);
			// The listener is registered before actionPerformed, so the earliest events reach this
			// dialog.
			restore.addProgressListener(this);
			restore.actionPerformed();
		}
	}
	/**
	 * Create the dialog.
	 */
	public RestoreDialog(Window parent) {
		super(parent);
		setIconImage(ImageIconConstants.App_Icon);
		setResizable(false);
		setTitle("\u6570\u636E\u5E93\u5907\u4EFD\u6062\u590D");
		// The fixed 450 by 450 size matches the absolute child bounds used below.
		setBounds(100, 100, 450, 450);
		getContentPane().setLayout(new BorderLayout());
		
		topPanel = new JSplitPane();
		topPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A divider at 250 pixels gives the settings the upper part and the log the rest.
		topPanel.setDividerLocation(250);
		getContentPane().add(topPanel,BorderLayout.CENTER);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new TitledBorder(null, "\u6570\u636E\u5E93\u6062\u590D\u8BBE\u7F6E", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A null layout means each child of contentPanel needs explicit setBounds values.
		contentPanel.setLayout(null);
		topPanel.setLeftComponent(contentPanel);
		
		JLabel lblNewLabel = new JLabel("\u9009\u62E9\u76EE\u6807\u6570\u636E\u5E93\uFF1A");
		lblNewLabel.setBounds(39, 53, 104, 22);
		contentPanel.add(lblNewLabel);
		
		dbComboBox = new JComboBox(new DefaultComboBoxModel());
		dbComboBox.setBounds(147, 54, 221, 21);
		contentPanel.add(dbComboBox);
		
		JLabel lblNewLabel_1 = new JLabel("\u9009\u62E9\u6062\u590D\u6587\u4EF6\uFF1A");
		lblNewLabel_1.setBounds(39, 28, 99, 15);
		contentPanel.add(lblNewLabel_1);
		
		bakFileTextField = new JTextField();
		bakFileTextField.setBounds(145, 25, 221, 21);
		contentPanel.add(bakFileTextField);
		bakFileTextField.setColumns(10);
		
		JButton btnNewButton = new JButton("..");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the typed path. The .bak filter applies only to the
				// chooser; typed paths are accepted as long as they are not empty.
				JFileChooser jfc = new JFileChooser(bakFileTextField.getText().trim());
				jfc.setFileFilter(new FileNameExtensionFilter("bak file", "bak"));
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int returnVal = jfc.showOpenDialog(bakFileTextField);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String path = jfc.getSelectedFile().getAbsolutePath();
					bakFileTextField.setText(path);
				}
			}
		});
		btnNewButton.setToolTipText("\u9009\u62E9\u6570\u636E\u5E93\u6062\u590D\u6587\u4EF6");
		btnNewButton.setBounds(376, 24, 31, 23);
		contentPanel.add(btnNewButton);
		
		progressLabel = new JLabel("");
		progressLabel.setForeground(Color.RED);
		progressLabel.setBounds(37, 210, 367, 22);
		contentPanel.add(progressLabel);
		
		lblNewLabel_2 = new JLabel("\u6216");
		lblNewLabel_2.setBounds(39, 81, 25, 23);
		contentPanel.add(lblNewLabel_2);
		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "\u65B0\u5EFA\u6570\u636E\u5E93\u4FE1\u606F", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 106, 422, 97);
		contentPanel.add(panel);
		// Two rows: the new database name, then the data-file directory.
		panel.setLayout(new GridLayout(2, 1, 0, 0));
		
		panel_2 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_2.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel.add(panel_2);
		
		lblNewLabel_3 = new JLabel("\u65B0\u5EFA\u6570\u636E\u5E93\u540D\u79F0\uFF1A");
		panel_2.add(lblNewLabel_3);
		
		newDbTextField = new JTextField();
		panel_2.add(newDbTextField);
		newDbTextField.setEnabled(false);
		newDbTextField.setColumns(20);
		
		panel_1 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_1.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		panel.add(panel_1);
		
		lblNewLabel_4 = new JLabel("\u65B0\u5EFA\u5E93\u6570\u636E\u6587\u4EF6\u4F4D\u7F6E\uFF1A");
		panel_1.add(lblNewLabel_4);
		
		// The preset directory lets the path check pass unless the user clears it.
		newDbPathTextField = new JTextField("C:\\Program Files\\Microsoft SQL Server\\MSSQL\\Data");
		newDbPathTextField.setEnabled(false);
		panel_1.add(newDbPathTextField);
		newDbPathTextField.setColumns(15);
		
		newDbChooseButton = new JButton("...");
		newDbChooseButton.setEnabled(false);
		newDbChooseButton.setToolTipText("\u8BBE\u7F6E\u65B0\u6570\u636E\u5E93\u7684\u6570\u636E\u6587\u4EF6\u4F4D\u7F6E");
		newDbChooseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts at the first filesystem root and allows only directories, since a folder
				// is expected.
				JFileChooser jfc = new JFileChooser(File.listRoots()[0]);
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = jfc.showOpenDialog(bakFileTextField);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					String path = jfc.getSelectedFile().getAbsolutePath();
					newDbPathTextField.setText(path);
				}
			}
		});
		panel_1.add(newDbChooseButton);
		
		createNewCheckBox = new JCheckBox("\u65B0\u5EFA\u4E00\u4E2A\u6570\u636E\u5E93\u4EE5\u4FBF\u6062\u590D");
		createNewCheckBox.setBounds(60, 81, 347, 23);
		contentPanel.add(createNewCheckBox);
		
		
		scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createTitledBorder("恢复日志"));
		topPanel.setRightComponent(scrollPane);
		
		logTextArea = new JTextArea();
		scrollPane.setViewportView(logTextArea);
		
		createNewCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (createNewCheckBox.isSelected()) {
					// An index of -1 clears the selection, so an existing database cannot be used
					// together with the new-database fields.
					dbComboBox.setSelectedIndex(-1);
					dbComboBox.setEnabled(false);
					newDbTextField.setEnabled(true);
					newDbPathTextField.setEnabled(true);
					newDbChooseButton.setEnabled(true);
				} else {
					newDbTextField.setEnabled(false);
					// Unticking clears the name but keeps the path text for the next time.
					newDbTextField.setText("");
					dbComboBox.setEnabled(true);
					newDbPathTextField.setEnabled(false);
					newDbChooseButton.setEnabled(false);
				}
			}
		});
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton cancelButton = new JButton("\u5173\u95ED");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes the dialog without stopping any restore that is already running.
				dispose();
			}
		});
		
		restoreButton = new JButton("\u7ACB\u5373\u6062\u590D");
		buttonPane.add(restoreButton);
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All validation and confirmation happen inside doRestore.
				doRestore();
			}
		});
		buttonPane.add(cancelButton);
	}
}
