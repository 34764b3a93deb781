/*
 * Modal Swing dialog where the user enters database credentials, loads the server's database list
 * into a three-column table and ticks the databases that may be backed up. The test button runs
 * dbAuthChanged, which loads the list through refreshCatalogs and stores the credentials when they
 * are new or changed. The save button runs saveDBConfig, which writes the credentials and the
 * ticked list. The constructor only builds the widgets, so initData has to be called afterwards to
 * load stored values. Every method works on the same table model, where column 1 holds the
 * database name and column 2 a Boolean tick.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.db.MsSqlDB;
import com.altara.backup.entity.CanBakDB;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.service.LogManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * 数据库配置对话框类
 */
public class DBConfigDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private JTable dbTable;
	private JTextField userTextField;
	private JPasswordField passwordField;
	/**
	 * Red status line: refreshCatalogs writes the failure message here and dbAuthChanged writes
	 * progress and success.
	 */
	private JLabel dbLabel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Runs the dialog on its own with no parent window; DISPOSE_ON_CLOSE releases it when
			// the window is closed.
			DBConfigDialog dialog = new DBConfigDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据初始化
	 */
	public void initData() {
		DbConfig dc = DB.getDbConfig();
		System.out.println("====initData=====>" + dc);
		// With no stored configuration the fields stay empty and the table is not loaded until the
		// user tests a connection.
		if (dc != null) {
			userTextField.setText(dc.getDbUser());
			passwordField.setText(dc.getDbPassword());
			refreshCatalogs(dc.getDbUser(), dc.getDbPassword());
		}
	}

	/**
	 * 刷新数据库列表
	 */
	public boolean refreshCatalogs(String user, String pass) {
		DefaultTableModel tableModel = (DefaultTableModel) dbTable.getModel();
		// Rows are cleared before connecting, so a failed connection leaves an empty table rather
		// than the previous server's list.
		tableModel.setRowCount(0);
		List<String> catalogs = null;
		try {
			// Any exception is shown in the status label and reported as false, and the table
			// stays empty.
			catalogs = MsSqlDB.getAllDatabases(user, pass);
		} catch (Exception e) {
			e.printStackTrace();
			dbLabel.setText("连接失败:" + e.getMessage());
			return false;
		}
		List<CanBakDB> bakDbs = DB.getAllCanBakDBs();
		// Ticks come from the stored can-backup list, matched by exact name. For example, stored
		// {A} and server [A, B] give rows (1, A, true) and (2, B, false).
		Set<String> canBakDbSet = new HashSet<String>();
		for (CanBakDB db : bakDbs) {
			canBakDbSet.add(db.getDbname());
		}

		tableModel.setRowCount(catalogs.size());
		for (int i = 0; i < catalogs.size(); i++) {
			String cat = catalogs.get(i);
			// Column 0 is a 1-based row number, not a database id.
			tableModel.setValueAt(i + 1, i, 0);
			tableModel.setValueAt(cat, i, 1);
			tableModel.setValueAt(canBakDbSet.contains(cat), i, 2);
		}
		return true;
	}

	/**
	 * Tests the typed credentials and then persists them. The config step below runs whether or
	 * not the connection succeeded, so failing credentials are stored too.
	 */
	public void dbAuthChanged() {
		dbLabel.setText("正在连接...");
		String user = userTextField.getText().trim();
		// The user name is trimmed but the password is kept as typed, so leading or trailing
		// spaces count in the password.
		String pass = new String(passwordField.getPassword());
		boolean refresh = refreshCatalogs(user, pass);
		if (refresh) {
			dbLabel.setText("连接成功");
		}
		DbConfig dc = DB.getDbConfig();
		// With no stored config one is created. Otherwise it is saved only when user or password
		// differs, so repeating a test with the same values writes and logs nothing.
		if (dc == null) {
			LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 成功创建了数据库连接的用户密码信息");
			LogManager.getInstance().sysLog("数据库配置", new Date(), SystemConstants.logonUser.getUserName(), "创建了数据库连接的用户密码信息");
			dc = new DbConfig();
			dc.setDbUser(user);
			dc.setDbPassword(pass);
			DB.saveDbConfig(dc);
		} else {
			// 这个是判断密码是否有变化
			if (!dc.getDbUser().equals(user) || !dc.getDbPassword().equals(pass)) {
				LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 成功更改了数据库连接的用户密码信息");
				LogManager.getInstance().sysLog("数据库配置", new Date(), SystemConstants.logonUser.getUserName(), "更改了数据库连接的用户密码信息");
				dc.setDbUser(user);
				dc.setDbPassword(pass);
				DB.saveDbConfig(dc);
			}
		}
	}

	/**
	 * Writes the credentials and the full list of checked databases, replacing what was stored.
	 * With no database checked, nothing is written unless the user confirms.
	 */
	public void saveDBConfig() {
		String user = userTextField.getText().trim();
		String pass = new String(passwordField.getPassword());
		DefaultTableModel tm = (DefaultTableModel) dbTable.getModel();
		int cnt = tm.getRowCount();
		// Databases that already have backup jobs cannot be unticked. Each such row gets a
		// warning, is ticked again in the table and stays in the saved list.
		Set<String> hadBakDbs = DB.getHadBakJobDbs();
		List<CanBakDB> canBakDbs = new ArrayList<CanBakDB>();
		for (int i = 0; i < cnt; i++) {
			String db = (String) tm.getValueAt(i, 1);
			// The unboxing cast relies on every row having a Boolean in column 2, which
			// refreshCatalogs sets for each row it fills.
			boolean bak = (Boolean) tm.getValueAt(i, 2);
			if (bak) {
				canBakDbs.add(new CanBakDB(db));
			} else {
				// 不是选中的 但是是已经进行备份的，提醒
				if (hadBakDbs.contains(db)) {
					JOptionPane.showMessageDialog(this, "数据库 [" + db + "] 已经建立了备份任务,请先到备份设置中删除对应的任务，否则此数据库将继续被备份。");
					LogManager.getInstance().info(getClass(),
							"用户 " + SystemConstants.logonUser.getUserName() + " 设置数据库 " + db + " 为不可备份,但是该库已经配置了备份任务,因此必须是可以备份的");
					tm.setValueAt(true, i, 2);
					canBakDbs.add(new CanBakDB(db));
				}
			}
		}
		if (canBakDbs.size() == 0) {
			// Answering anything but yes returns before any write, so the stored credentials and
			// list stay unchanged.
			if (JOptionPane.showConfirmDialog(dbTable, "你确定不选择可以备份的数据库吗？这将导致无法进行数据库备份操作.", "确定", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// A new DbConfig holding only user and password is saved, instead of the stored one being
		// updated.
		DbConfig dc = new DbConfig();
		dc.setDbUser(user);
		dc.setDbPassword(pass);
		DB.saveDbConfig(dc);
		LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 保存了数据库连接的用户密码信息");
		LogManager.getInstance().sysLog("数据库配置", new Date(), SystemConstants.logonUser.getUserName(), "保存了数据库连接的用户密码信息");
		// The list passed here contains only checked rows plus the re-ticked rows that have jobs.
		DB.saveCanBakDBs(canBakDbs);
		LogManager.getInstance().info(getClass(), "用户 " + SystemConstants.logonUser.getUserName() + " 保存了可备份数据库信息");
		LogManager.getInstance().sysLog("数据库配置", new Date(), SystemConstants.logonUser.getUserName(), "保存了可备份数据库信息");
		JOptionPane.showMessageDialog(dbTable, "保存成功");
	}

	/**
	 * Create the dialog.
	 */
	public DBConfigDialog(Window parent) {
		super(parent);
		setIconImage(ImageIconConstants.App_Icon);
		setResizable(false);
		setModal(true);
		setTitle("数据库配置");
		setBounds(100, 100, 600, 432);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(550, 80));
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "数据库基本配置", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		contentPanel.add(panel, BorderLayout.NORTH);
		panel.setLayout(new GridLayout(2, 1, 0, 0));

		JPanel row1Panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) row1Panel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel.add(row1Panel);

		JLabel lblNewLabel = new JLabel("数据库用户名：");
		row1Panel.add(lblNewLabel);

		userTextField = new JTextField();
		row1Panel.add(userTextField);
		userTextField.setColumns(10);

		JLabel lblNewLabel_1 = new JLabel("数据库密码：");
		row1Panel.add(lblNewLabel_1);

		passwordField = new JPasswordField();
		passwordField.setColumns(10);
		row1Panel.add(passwordField);

		JButton btnNewButton = new JButton("测试连接");
		row1Panel.add(btnNewButton);

		JPanel panel_1 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_1.getLayout();
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		panel.add(panel_1);

		dbLabel = new JLabel("");
		panel_1.add(dbLabel);
		dbLabel.setForeground(Color.RED);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dbAuthChanged();
			}
		});

		dbTable = new JTable();
		dbTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// getColumnClass gives the Boolean column a checkbox renderer and the number column
		// numeric handling. Indexes outside 0–2 would overflow columnTypes.
		dbTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] { "序号", "库名", "可否备份" }) {
			Class<?>[] columnTypes = new Class<?>[] { Integer.class, String.class, Boolean.class };

			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
		});
		dbTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		dbTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		dbTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		TableColumn tc = dbTable.getColumnModel().getColumn(2);
		// The checkbox editor lets a click toggle the Boolean in column 2, which saveDBConfig
		// reads.
		tc.setCellEditor(new DefaultCellEditor(new JCheckBox()));
		
		JScrollPane scrollPane = new JScrollPane(dbTable);
		scrollPane.setBorder(BorderFactory.createTitledBorder("请勾选需要备份的数据库"));
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("保存");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						saveDBConfig();
					}
				});
				buttonPane.add(okButton);
				// As the default button, Enter in any field triggers saveDBConfig.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("关闭");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Closing disposes the dialog without saving, so ticks that were not saved
						// are lost.
						dispose();
					}
				});
				buttonPane.add(cancelButton);
			}
		}
	}

}
