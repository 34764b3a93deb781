/*
 * A Swing panel for creating, editing and deleting user accounts. It holds a name field, two
 * password fields, a single-choice role group and seven right check boxes, plus reset, add, modify
 * and delete buttons. setUser loads a User or blanks the form, and sets which controls are
 * enabled. Picking a role calls filterRights, which fixes or limits the right boxes for that role.
 * saveCurrentUser and delCurrentUser check the form, write through DB, log the action under
 * SystemConstants.logonUser, notify registered UserEditListeners through makeEvent, and then reset
 * the form. Roles and rights are carried as button texts, and rights are joined into one
 * comma-separated string.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.User;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.UserPasswordStrategyManager;
import com.altara.backup.ui.listener.UserEditListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class UserInfoPanel extends JPanel{
	
	private JTextField userTextField;
	private JPasswordField passwordField;
	private JPasswordField passwordField2;
	private JButton delUserButton;
	private JButton createUserButton;
	private JButton saveUserButton;
	private ButtonGroup bg1;
	
	/**
	 * Filled in the constructor in the order cb1 to cb7. That order decides the order of names in
	 * getRightsChecked's output.
	 */
	private List<JCheckBox> checkBoxBtns = new ArrayList<JCheckBox>();
	private JCheckBox cb1;
	private JCheckBox cb2;
	private JCheckBox cb3;
	private JCheckBox cb4;
	private JCheckBox cb5;
	private JCheckBox cb6;
	private JCheckBox cb7;
	private JPanel operatePanel;
	
	/**
	 * Listeners are notified in registration order. Adding the same listener twice notifies it
	 * twice, and remove drops only the first occurrence.
	 */
	private List<UserEditListener> listeners = new ArrayList<UserEditListener>();
	public void addUserEditListener(UserEditListener listener){
		listeners.add(listener);
	}
	public void removeUserEditListener(UserEditListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Selects the radio button whose label equals role and deselects the rest. A null role, or a
	 * text that matches no label, leaves no role selected, because getText().equals(null) is
	 * false.
	 */
	public void setRoleSelected(String role) {
		bg1.clearSelection();
		Enumeration<AbstractButton> ee = bg1.getElements();
		while(ee.hasMoreElements()) {
			AbstractButton ab = ee.nextElement();
			if (ab.getText().equals(role)) {
				ab.setSelected(true);
			} else {
				ab.setSelected(false);
			}
		}
	}
	
	/**
	 * Sorts the caller's array in place, because binarySearch needs sorted input, then checks each
	 * box whose label is found and unchecks the others. Example: {"系统配置","备份管理"} becomes sorted,
	 * so cb5 and cb6 are checked and the other five are unchecked. Labels must match exactly, so
	 * an entry with surrounding spaces checks nothing, and an empty array unchecks every box.
	 */
	public void setRightsChecked(String[] rights) {
		Iterator<JCheckBox> it = checkBoxBtns.iterator();
		Arrays.sort(rights);
		while(it.hasNext()) {
			AbstractButton ab =  it.next();
			int idx = Arrays.binarySearch(rights, ab.getText());
			if (idx>=0) {
				ab.setSelected(true);
			} else {
				ab.setSelected(false);
			}
		}
	}
	
	/**
	 * Returns the label of the selected radio button, or null when none is selected. The
	 * ButtonGroup allows at most one selection, so the first hit is the only one.
	 */
	public String getRoleSelected() {
		Enumeration<AbstractButton> btns = bg1.getElements();
		AbstractButton ab;
		while(btns.hasMoreElements()) {
			ab = btns.nextElement();
			if (ab.isSelected()) {
				return ab.getText();
			}
		}
		return null;
	}
	
	/**
	 * Joins the labels of the checked boxes in list order, with commas, and cuts the trailing
	 * comma. Example: cb1 and cb3 checked gives "日志管理,关闭软件". With nothing checked the result is
	 * the empty string, which saveCurrentUser rejects.
	 */
	public String getRightsChecked() {
		StringBuffer sb=new StringBuffer();
		Iterator<JCheckBox> it = checkBoxBtns.iterator();
		AbstractButton ab;
		while(it.hasNext()) {
			ab = it.next();
			if (ab.isSelected()) {
				sb.append(ab.getText()).append(",");
			}
		}
		if (sb.length()>0) {
			return sb.substring(0, sb.length()-1);
		} else {
			return sb.toString();
		}
	}
	
	/**
	 * 设置用户对象信息,并进行界面同步初始化.
	 * @param user 用户信息,为空用于填写新用户
	 * @param canEditUserInfo 是否允许编辑用户信息,true:允许编辑,false:不允许编辑,仅显示没有保存按钮.
	 */
	public void setUser(User user,boolean canEditUserInfo) {
		// Read-only mode disables every input and hides operatePanel, so none of the four buttons
		// can be reached.
		if (!canEditUserInfo) {
			//光显示不允许任何设置
			userTextField.setEnabled(false);
			passwordField.setEnabled(false);
			passwordField2.setEnabled(false);
			operatePanel.setVisible(false);
			Enumeration<AbstractButton> ee = bg1.getElements();
			while(ee.hasMoreElements()) {
				ee.nextElement().setEnabled(false);
			}
			Iterator<JCheckBox> it = checkBoxBtns.iterator();
			while(it.hasNext()) {
				it.next().setEnabled(false);
			}
		} else {
			//可编辑
			operatePanel.setVisible(true);
			userTextField.setEnabled(true);
			passwordField.setEnabled(true);
			passwordField2.setEnabled(true);
			Enumeration<AbstractButton> ee = bg1.getElements();
			while(ee.hasMoreElements()) {
				ee.nextElement().setEnabled(true);
			}
			Iterator<JCheckBox> it = checkBoxBtns.iterator();
			while(it.hasNext()) {
				it.next().setEnabled(true);
			}
		}
		
		// Order matters here. filterRights first sets each box's enabled state for the role, then
		// setRightsChecked replaces its checks with the stored rights. The stored rights win for
		// the checked state, but the locks from filterRights stay.
		if (user!=null) {
			//当前显示的用户对象填写进去
			userTextField.setText(user.getUserName());
			passwordField.setText(user.getPassword());
			passwordField2.setText(user.getPassword());
			setRoleSelected(user.getRole()); //设置角色
			filterRights(user.getRole(), canEditUserInfo); //进行权限初步过滤显示
			
			//设置正常权限
			String rights = user.getRights();
			setRightsChecked(rights.split("[,]"));
			// A loaded user can be modified or deleted but not added again.
			createUserButton.setEnabled(false); //禁用添加
			saveUserButton.setEnabled(true); //启用保存修改
			delUserButton.setEnabled(true); //启用删除
		} else {
			//清空可以编辑的待用户对象
			userTextField.setText("");
			passwordField.setText("");
			passwordField2.setText("");
			setRoleSelected(null); //角色取消
			setRightsChecked(new String[]{}); //权限全部禁选
			createUserButton.setEnabled(true); //启用添加
			saveUserButton.setEnabled(false); //禁用保存修改
			delUserButton.setEnabled(false); //禁用删除
		}
	}
	
	/**
	 * Starts the panel as an empty, editable form ready for a new user.
	 */
	public void initData() {
		setUser(null, true);
	}
	
	/**
	 * 根据当前选择的角色过滤权限按钮可选状态,只允许显示选择它的特殊权限.
	 * @param role 用户角色
	 * @param canEdit 是否允许编辑
	 */
	public void filterRights(String role,boolean canEdit) {
		// Every branch unchecks or re-sets all boxes, so switching roles discards earlier checks.
		// Auditor ("安全审计员"): all seven boxes are locked and only log management is checked.
		// Security administrator ("安全管理员"): all are locked, with user management and shut-down
		// checked. Any other non-null role: those three are locked and unchecked, and the
		// remaining four are unchecked and enabled only when canEdit. Null role: all boxes are
		// enabled and unchecked.
		if (role!=null) {
			if ("安全审计员".equals(role)) {
				//审计员只需要查阅日志的权利
				Iterator<JCheckBox> it=checkBoxBtns.iterator();
				AbstractButton ab;
				while(it.hasNext()) {
					ab = it.next();
					ab.setEnabled(false);
					if (ab.getText().equals("日志管理")) {
						ab.setSelected(true);
					} else {
						ab.setSelected(false);
					}
				}
			} else if ("安全管理员".equals(role)) {
				//安全管理员固定拥有用户管理与关闭软件权限,不可更改.
				Iterator<JCheckBox> it=checkBoxBtns.iterator();
				AbstractButton ab;
				while(it.hasNext()) {
					ab = it.next();
					ab.setEnabled(false);
					if (ab.getText().equals("用户管理") ||
						ab.getText().equals("关闭软件")) {
						ab.setSelected(true);
					} else {
						ab.setSelected(false);
					}
				}
			} else {
				//系统管理员只需要适当其他权利,用户管理,日志管理,关闭软件必须去除.
				Iterator<JCheckBox> it=checkBoxBtns.iterator();
				AbstractButton ab;
				while(it.hasNext()) {
					ab = it.next();
					if (ab.getText().equals("用户管理") ||
						ab.getText().equals("关闭软件") ||
						ab.getText().equals("日志管理")) {
						ab.setSelected(false);
						ab.setEnabled(false);
					} else {
						if (canEdit) {
							ab.setEnabled(true);
						} else {
							ab.setEnabled(false);
						}
						ab.setSelected(false);
					}
				}
			}
		} else {
			//全部启用,全部禁选
			Iterator<JCheckBox> it=checkBoxBtns.iterator();
			AbstractButton ab;
			while(it.hasNext()) {
				ab = it.next();
				ab.setEnabled(true);
				ab.setSelected(false);
			}
		}
	}
	
	/**
	 * insert is true from the add button and false from the modify button. The name is trimmed and
	 * lowercased before it is checked or stored, so "Admin " is saved as "admin". Each failed
	 * check shows a dialog and returns without touching DB, and the typed input stays in place.
	 */
	public void saveCurrentUser(boolean insert) {
		String user = userTextField.getText().trim().toLowerCase();
		String pass = new String(passwordField.getPassword());
		String pass2 = new String(passwordField2.getPassword());
		String role = getRoleSelected();
		String rights = getRightsChecked();
		if (user.length()==0 || pass.length()==0 || pass2.length()==0) {
			JOptionPane.showMessageDialog(this, "用户名密码信息填写不完整.");
			return;
		} 
		if (!pass.equals(pass2)) {
			JOptionPane.showMessageDialog(this,"两次输入的密码不一致.");
			return;
		}
		// A null result from the strategy check means the password passed. Any other value is
		// shown to the user as the reason it was rejected.
		String result = UserPasswordStrategyManager.checkPassword(pass);
		if (result!=null) {
			//密码检查不符合规则
			JOptionPane.showMessageDialog(this, "用户密码不符合规则，请修正：["+result+ "]。");
			return;
		}
		
		// For the auditor and security administrator roles, filterRights has already checked
		// locked boxes, so an empty rights string mainly stops a system administrator with no
		// boxes chosen.
		if (role==null || rights.length()==0) {
			JOptionPane.showMessageDialog(this, "角色和权限设置不完整.");
			return;
		}
		
		//准备就绪,开始组装DB对象
		User u = new User(user,pass,role,rights);
		
		if (insert) {
			//先获取旧用户对象,判断是否已经存在
			User oldU = DB.getUserByUserName(user);
			if (oldU!=null) {
				JOptionPane.showMessageDialog(this, "该用户名["+user+"]已存在,请重新输入");
				this.userTextField.requestFocus();
				return;
			}
			DB.addUser(u);
			//--日志着陆
			LogManager.getInstance().info(this.getClass(), "用户 "+SystemConstants.logonUser.getUserName()+" 创建了用户:"+user+",角色是:"+role+",权限有:"+u.getRights());
			LogManager.getInstance().sysLog("用户管理", new Date(), SystemConstants.logonUser.getUserName(), "创建了用户:"+user+",角色是:"+role+",权限有:"+u.getRights());
			//触发事件
			makeEvent(u, UserEditEvent.inert);
			JOptionPane.showMessageDialog(this, "添加用户成功!");
		} else {
			// The update path skips the existence check and passes the User built from the form
			// straight to DB.updateUser.
			DB.updateUser(u);
			//--日志着陆
			LogManager.getInstance().info(this.getClass(), "用户 "+SystemConstants.logonUser.getUserName()+" 更改了用户信息:"+user+",角色是:"+role+",权限有:"+u.getRights());
			LogManager.getInstance().sysLog("用户管理", new Date(), SystemConstants.logonUser.getUserName(), " 更改了用户信息:"+user+",角色是:"+role+",权限有:"+u.getRights());
			//触发事件
			makeEvent(u, UserEditEvent.modifyRoleRights);
			JOptionPane.showMessageDialog(this, "修改用户成功!");
		}
		// The form is reset only after success, which also returns the buttons to add-only.
		setUser(null, true); //完成重置
		return;
	}
	
	/**
	 * Unlike saveCurrentUser, the name is trimmed but not lowercased before the lookup. An empty
	 * field or an unknown name returns silently with no dialog.
	 */
	public void delCurrentUser() {
		String userName = userTextField.getText().trim();
		if (userName.length()==0) {
			return;
		}
		User user = DB.getUserByUserName(userName);
		if (user==null) {
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "确定要删除用户["+userName+"]吗?", "请确认", JOptionPane.YES_NO_OPTION)
			==JOptionPane.YES_OPTION) {
			//删除安全审计员与安全管理员这两个不可删除空的角色
			if ("安全审计员".equals(user.getRole()) ||
					"安全管理员".equals(user.getRole())) {
				// The count includes the user being deleted, so cnt <= 1 means this is the last
				// holder of the role. Example: two auditors gives cnt 2, so deletion is allowed.
				// With one auditor, deletion is blocked.
				int cnt = DB.userCntByRole(user.getRole());
				if (cnt<=1) {
					JOptionPane.showMessageDialog(this, "要删除的用户["+userName+"]属于角色["+ user.getRole() +"],目前系统中维护的该角色用户只有这一个用户，无法删除。请建立同角色的其他用户后再删除该用户");
					return;
				}
			}
			
			// The role and rights for the log and event come from the User fetched before removal,
			// so they stay available after the row is gone.
			DB.removeUser(userName);
			
			//--日志着陆
			LogManager.getInstance().info(this.getClass(), "用户 "+SystemConstants.logonUser.getUserName()+" 删除了用户:"+userName+",角色是:"+user.getRole()+",权限有:"+user.getRights());
			LogManager.getInstance().sysLog("用户管理", new Date(), SystemConstants.logonUser.getUserName(), "删除了用户:"+userName+",角色是:"+user.getRole()+",权限有:"+user.getRights());
			//触发事件
			makeEvent(user, UserEditEvent.delete);
			
			JOptionPane.showMessageDialog(this, "删除成功!");
			setUser(null, true); //完成重置
		}
	}
	
	/**
	 * Uses absolute positioning with the layout set to null, so every child needs explicit bounds
	 * inside the fixed 582x210 preferred size.
	 */
	public UserInfoPanel() {
		
		setBorder(new LineBorder(new Color(0, 0, 0)));
		setPreferredSize(new Dimension(582, 210));
		setLayout(null);
		
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "用户基本信息", TitledBorder.CENTER, TitledBorder.TOP, null, null));
		panel_1.setBounds(10, 10, 189, 160);
		add(panel_1);
		panel_1.setLayout(null);
		
		JLabel lblNewLabel_1 = new JLabel("密  码：");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1.setBounds(10, 63, 67, 15);
		panel_1.add(lblNewLabel_1);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(87, 63, 92, 21);
		panel_1.add(passwordField);
		passwordField.setColumns(10);
		
		JLabel lblNewLabel = new JLabel("用户名：");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(10, 27, 67, 15);
		panel_1.add(lblNewLabel);
		
		userTextField = new JTextField();
		userTextField.setBounds(87, 27, 92, 21);
		panel_1.add(userTextField);
		userTextField.setColumns(10);
		
		JLabel label = new JLabel("确认密码：");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(10, 96, 67, 15);
		panel_1.add(label);
		
		passwordField2 = new JPasswordField();
		passwordField2.setColumns(10);
		passwordField2.setBounds(87, 96, 92, 21);
		panel_1.add(passwordField2);
		
		JPanel panel = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel.getLayout();
		flowLayout_1.setVgap(15);
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "用户角色（单选）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(233, 10, 127, 160);
		add(panel);
		
		bg1 = new ButtonGroup();
		
		// Clicking a role re-filters the right boxes at once with editing allowed, which clears
		// whatever was checked before.
		JRadioButton rdbtnNewRadioButton_1 = new JRadioButton("安全审计员");
		rdbtnNewRadioButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterRights("安全审计员", true);
			}
		});
		panel.add(rdbtnNewRadioButton_1);
		bg1.add(rdbtnNewRadioButton_1);
		
		JRadioButton rdbtnNewRadioButton = new JRadioButton("安全管理员");
		rdbtnNewRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterRights("安全管理员", true);
			}
		});
		panel.add(rdbtnNewRadioButton);
		bg1.add(rdbtnNewRadioButton);
		
		JRadioButton rdbtnNewRadioButton_2 = new JRadioButton("系统管理员");
		rdbtnNewRadioButton_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterRights("系统管理员", true);
			}
		});
		panel.add(rdbtnNewRadioButton_2);
		bg1.add(rdbtnNewRadioButton_2);
		
		JPanel panel_11 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_11.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel_11.setBorder(new TitledBorder(null, "用户权限（多选）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_11.setBounds(370, 10, 189, 160);
		add(panel_11);
		
		cb1 = new JCheckBox("日志管理");
		panel_11.add(cb1);
		
		cb2 = new JCheckBox("用户管理");
		panel_11.add(cb2);
		
		cb3 = new JCheckBox("关闭软件");
		panel_11.add(cb3);
		
		cb4 = new JCheckBox("数据库配置");
		panel_11.add(cb4);
		
		cb5 = new JCheckBox("系统配置");
		panel_11.add(cb5);
		
		cb6 = new JCheckBox("备份管理");
		panel_11.add(cb6);
		
		cb7 = new JCheckBox("运行数据库恢复");
		panel_11.add(cb7);
		
		// This add order defines the iteration order used by all the right-box loops.
		checkBoxBtns.add(cb1);
		checkBoxBtns.add(cb2);
		checkBoxBtns.add(cb3);
		checkBoxBtns.add(cb4);
		checkBoxBtns.add(cb5);
		checkBoxBtns.add(cb6);
		checkBoxBtns.add(cb7);
		
		operatePanel = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) operatePanel.getLayout();
		flowLayout_2.setHgap(30);
		operatePanel.setBounds(10, 172, 549, 36);
		add(operatePanel);
		
		// Reset discards the current input and returns to an empty, editable form.
		JButton btnNewButton = new JButton("重置");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setUser(null, true);
			}
		});
		btnNewButton.setToolTipText("重置当前编辑的信息");
		operatePanel.add(btnNewButton);
		
		createUserButton = new JButton("添加");
		operatePanel.add(createUserButton);
		
		// Modify and delete start disabled to match the state setUser(null, true) would give.
		saveUserButton = new JButton("修改");
		operatePanel.add(saveUserButton);
		saveUserButton.setEnabled(false);
		
		delUserButton = new JButton("删除");
		operatePanel.add(delUserButton);
		delUserButton.setEnabled(false);

		//初始化监听器
		delUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delCurrentUser();
			}
		});
		
		saveUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCurrentUser(false);
			}
		});
		
		createUserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCurrentUser(true);
			}
		});
	}
	
	/**
	 * Chooses which UserEditListener method makeEvent calls.
	 */
	enum UserEditEvent{
		inert,delete,modifyRoleRights,modifyPassword
	}
	
	/**
	 * Calls the method that matches event on each listener in turn, synchronously on the calling
	 * thread. An exception from one listener stops the later ones and propagates to the caller.
	 */
	public void makeEvent(User user,UserEditEvent event) {
		Iterator<UserEditListener> it =	listeners.iterator();
		UserEditListener listener;
		while(it.hasNext()) {
			listener = it.next();
			switch (event) {
			case inert:
				listener.userInsert(user);
				break;
			case delete:
				listener.userDelete(user);
				break;
			case modifyRoleRights:
				listener.userModifyRoleRights(user);
				break;
			case modifyPassword:
				listener.userModifyPassword(user);
				break;
			}
		}
	}
	
	/*
	 * 集中描述面板各部件的显示/可编辑/可操作状态.
	 */
	class UserEditEnabled{
		boolean show; //是否显示
		boolean edit; //是否可以编辑
		
		boolean saveEnabled; //{保存按钮}是否可以操作
		boolean addEnabled; //{新增按钮}是否可以操作
		boolean delEnable; //{删除按钮}是否可以操作
		boolean baseinfoCanEdit; //{基本信息}是否可以编辑
		boolean roleCanEdit; //{角色}是否可以编辑
		boolean rightsCanEdit; //{权限}是否可以编辑
		/**
		 * Copies each of the eight flags into the field of the same name, with no defaults or
		 * checks.
		 */
		public UserEditEnabled(boolean show, boolean edit, boolean saveEnabled, boolean addEnabled, boolean delEnable,
				boolean baseinfoCanEdit, boolean roleCanEdit, boolean rightsCanEdit) {
			super();
			this.show = show;
			this.edit = edit;
			this.saveEnabled = saveEnabled;
			this.addEnabled = addEnabled;
			this.delEnable = delEnable;
			this.baseinfoCanEdit = baseinfoCanEdit;
			this.roleCanEdit = roleCanEdit;
			this.rightsCanEdit = rightsCanEdit;
		};
	}
	
}
