/*
 * Lists every stored user in a read-only, single-selection table and hands the selected user to a
 * UserInfoPanel below it for editing. The users list mirrors the table row for row. refreshUsers
 * reloads both from DB, and showSelectedUser maps the selected row index back into that list. When
 * the panel reports an insert, a delete or a role/rights change, the table is rebuilt from DB.
 * initData refreshes the table and resets the panel, so callers run it before showing the dialog.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.User;
import com.altara.backup.ui.listener.UserEditAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * 用户管理对话框:上方列出所有用户,选中的用户放入下方的用户信息面板进行编辑.
 */
@SuppressWarnings("serial")
public class UserConfigDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTable userTable;
	private UserInfoPanel userPanel;
	/** 与列表各行一一对应的用户 **/
	private List<User> users = new ArrayList<User>();

	/**
	 * 刷新用户列表并清空编辑面板
	 */
	public void initData() {
		refreshUsers();
		userPanel.initData();
	}

	/**
	 * 重新读取所有用户并填入列表
	 */
	public void refreshUsers() {
		// Emptying the model also empties the selection. The selection listener then sees row -1
		// and leaves the panel alone.
		DefaultTableModel tm = (DefaultTableModel) userTable.getModel();
		tm.setRowCount(0);
		// users is replaced before the rows are sized, so row i and users.get(i) refer to the same
		// user. The table holds only the three displayed fields.
		users = DB.getAllUsers();
		// Sizing the model in one step and then filling cells avoids building row arrays. For
		// example, three users give rows 0 to 2, each with name, role and rights.
		tm.setRowCount(users.size());
		for (int i = 0; i < users.size(); i++) {
			User u = users.get(i);
			tm.setValueAt(u.getUserName(), i, 0);
			tm.setValueAt(u.getRole(), i, 1);
			tm.setValueAt(u.getRights(), i, 2);
		}
	}

	/**
	 * 将列表中选中的用户放入编辑面板
	 */
	public void showSelectedUser() {
		int row = userTable.getSelectedRow();
		// getSelectedRow returns -1 when nothing is selected, as right after refreshUsers clears
		// the rows. Skipping that case keeps users.get from being called with -1.
		if (row != -1) {
			userPanel.setUser(users.get(row), true);
		}
	}

	public UserConfigDialog(Window parent) {
		super(parent);
		setIconImage(ImageIconConstants.App_Icon);
		setResizable(false);
		setTitle("用户管理");
		setBounds(100, 100, 600, 480);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		// No cell is editable, so the table only selects. All changes go through the panel.
		userTable = new JTable() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		userTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] { "用户名", "角色", "权限" }));
		userTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		userTable.getColumnModel().getColumn(1).setPreferredWidth(100);
		userTable.getColumnModel().getColumn(2).setPreferredWidth(350);
		// Single selection makes getSelectedRow the one user to edit.
		userTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still being dragged, so
				// the panel is filled once per final choice.
				if (!e.getValueIsAdjusting()) {
					showSelectedUser();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(userTable);
		scrollPane.setBorder(BorderFactory.createTitledBorder("用户列表(选中用户进行编辑)"));
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		userPanel = new UserInfoPanel();
		// 用户添加、修改、删除后刷新列表
		userPanel.addUserEditListener(new UserEditAdapter() {
			@Override
			public void userInsert(User user) {
				// Each callback reloads the whole list from DB instead of patching one row, which
				// keeps users aligned with the rows.
				refreshUsers();
			}

			@Override
			public void userDelete(User user) {
				refreshUsers();
			}

			@Override
			public void userModifyRoleRights(User user) {
				refreshUsers();
			}
		});
		// The panel sits at the bottom of contentPanel. The close-button row sits at the bottom of
		// the content pane, below it.
		contentPanel.add(userPanel, BorderLayout.SOUTH);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton cancelButton = new JButton("关闭");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(cancelButton);
	}
}
