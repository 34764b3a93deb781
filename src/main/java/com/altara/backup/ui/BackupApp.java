/*
 * Builds the main backup window: a fixed-size frame with a user label and help menu along the top
 * and a 3x3 grid of nine function buttons, each enabled or disabled by hadRight against the user
 * held in SystemConstants.logonUser. All buttons share one ToolBarButtonActionListener, which
 * reads a button's action command as the required right, logs the attempt and opens the matching
 * dialog according to the user's role, or calls warnNoRight. logout and exitApp both dispose the
 * frame and clear logonUser, then hand control back to BackupStarter for a new login or for
 * shutdown. Button states are fixed at construction, so the window should be built only after
 * logonUser is set.
 */
package com.altara.backup.ui;

import com.altara.backup.BackupStarter;
import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.entity.SysLog;
import com.altara.backup.entity.User;
import com.altara.backup.service.LogManager;
import com.altara.util.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BackupApp {

	JFrame frmUpmv;

	private JPanel btnPanel;

	JLabel userLabel;

	/**
	 * One listener instance serves all nine buttons and tells them apart by action command and
	 * button text.
	 */
	private ToolBarButtonActionListener listener = new ToolBarButtonActionListener();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// A standalone launch shows the frame on the event thread without centering it or calling
		// initData, so the user label stays empty.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					BackupApp window = new BackupApp();
					window.frmUpmv.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void showUI() {
		UIUtil.centerWindow(frmUpmv);
		frmUpmv.setVisible(true);
	}

	/**
	 * Create the application.
	 */
	public BackupApp() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmUpmv = new JFrame();
		frmUpmv.setResizable(false);
		frmUpmv.setTitle("示例容灾备份系统V1.0");
		frmUpmv.setBounds(100, 100, 400, 400);
		frmUpmv.setIconImage(ImageIconConstants.App_Icon);
		// closing is handled by the window listener, which asks to log out
		frmUpmv.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing the window only asks to log out; if the user answers no, the frame stays open.
		frmUpmv.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				logout();
			}
		});

		JPanel centerPanel = new JPanel(new BorderLayout());
		frmUpmv.getContentPane().add(centerPanel, BorderLayout.CENTER);

		// The top strip is right-aligned and 40 px high, and holds the user label followed by the
		// help menu bar.
		JPanel panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.setPreferredSize(new Dimension(400, 40));
		centerPanel.add(panel, BorderLayout.NORTH);

		userLabel = new JLabel("");
		userLabel.setForeground(Color.BLUE);
		panel.add(userLabel);

		JMenuBar menuBar = new JMenuBar();
		panel.add(menuBar);
		JMenu mnNewMenu = new JMenu("帮助");
		mnNewMenu.setCursor(new Cursor(Cursor.HAND_CURSOR));
		menuBar.add(mnNewMenu);

		JMenuItem mntmNewMenuItem_1 = new JMenuItem("关于");
		mntmNewMenuItem_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutDialog dd = new AboutDialog(frmUpmv);
				dd.setTitle("关于示例");
				dd.setIconImage(ImageIconConstants.Help_Icon);
				UIUtil.centerWindow(dd);
				dd.setVisible(true);
			}
		});
		mnNewMenu.add(mntmNewMenuItem_1);

		JMenuItem mntmNewMenuItem = new JMenuItem("使用手册");
		mntmNewMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The manual is looked up at help/help.doc under the application directory; a
				// missing file is reported in a message instead of being handed to Desktop.open.
				File f  = new File(SystemConstants.App_Dir+"/help/help.doc");
				if (!f.exists()) {
					JOptionPane.showMessageDialog(frmUpmv, "帮助文件[help.doc]丢失,无法查看");
					return;
				}
				try {
					Desktop.getDesktop().open(f);
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(frmUpmv, "无法打开帮助文件[help.doc]:" + e1.getMessage());
				}
			}
		});
		mntmNewMenuItem.setToolTipText("打开使用手册");
		mnNewMenu.add(mntmNewMenuItem);

		// The empty west, east and south panels act as fixed 30 px margins around the button grid.
		JPanel panel_1 = new JPanel();
		panel_1.setPreferredSize(new Dimension(30, 300));
		centerPanel.add(panel_1, BorderLayout.WEST);

		JPanel panel_2 = new JPanel();
		panel_2.setPreferredSize(new Dimension(30, 300));
		centerPanel.add(panel_2, BorderLayout.EAST);

		JPanel panel_3 = new JPanel();
		panel_3.setPreferredSize(new Dimension(400, 30));
		centerPanel.add(panel_3, BorderLayout.SOUTH);

		btnPanel = new JPanel();
		centerPanel.add(btnPanel, BorderLayout.CENTER);
		
		createAction();
	}

	/**
	 * Fills the user label from logonUser; with nobody logged on, the label keeps its previous
	 * text.
	 */
	public void initData() {
		if (SystemConstants.logonUser != null)
			userLabel.setText("当前用户:" + SystemConstants.logonUser.getUserName() + "    ");
	}

	private void createAction() {
		// Three rows by three columns with 40 px gaps exactly fits the nine buttons added below,
		// filled in reading order.
		btnPanel.setLayout(new GridLayout(3, 3, 40, 40));
		createAddBtn("修改密码", ImageIconConstants.BaseInfo_Icon, "基本信息");
		createAddBtn("日志管理", ImageIconConstants.LogManage_Icon, "日志管理");
		createAddBtn("用户管理", ImageIconConstants.UserManage_Icon, "用户管理");
		createAddBtn("系统配置", ImageIconConstants.SysConfig_Icon, "系统配置");
		createAddBtn("数据库配置", ImageIconConstants.DbConfig_Icon, "数据库配置");
		createAddBtn("备份管理", ImageIconConstants.Backup_Icon, "备份设置");
		createAddBtn("运行数据库恢复", ImageIconConstants.Restore_Icon, "数据恢复");
		createAddBtn("注销登录", ImageIconConstants.ChangeUser_Icon, "更换用户");
		createAddBtn("关闭软件", ImageIconConstants.Exit_Icon, "注销退出");
	}

	/**
	 * right becomes the action command the listener dispatches on, while text is the visible
	 * caption it logs and shows in warnings; for example, the 备份管理 right is shown as 备份设置.
	 */
	private void createAddBtn(String right, Image img, String text) {
		JButton btn = new JButton("");
		btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		btn.setIcon(new ImageIcon(img));
		btn.setVerticalTextPosition(SwingConstants.BOTTOM);
		btn.setHorizontalTextPosition(SwingConstants.CENTER);
		btn.setText(text);
		btn.setActionCommand(right);
		btn.addActionListener(listener);
		btn.setContentAreaFilled(false);

		btnPanel.add(btn);
		// The enabled state is decided once, here, from the current logonUser and is not
		// re-evaluated later.
		if (!hadRight(right))
			btn.setEnabled(false);
		else
			btn.setEnabled(true);
	}

	/**
	 * Writes a debug line and a system-log entry under the given right, then tells the user; it
	 * dereferences logonUser, so it needs a logged-on user, and the listener calls it only after
	 * confirming one exists.
	 */
	public void warnNoRight(String right, String module) {
		LogManager.getInstance().debug(getClass(),
				"用户 " + SystemConstants.logonUser.getUserName() + " 试图访问功能:" + module + ",但是没有权限");
		LogManager.getInstance().sysLog(right, new Date(), SystemConstants.logonUser.getUserName(),
				"无法进入相应功能，因权限不足:" + module);
		JOptionPane.showMessageDialog(frmUpmv, "您无权进行该操作:" + module);
	}

	public boolean hadRight(String right) {
		// Changing the password and logging out are open to everyone, even with nobody logged on;
		// any other right needs a user whose rights string contains the right's text anywhere, for
		// example a rights string containing 系统配置 grants 系统配置.
		if ("修改密码".equals(right) || "注销登录".equals(right)) 
			return true;
		User user = SystemConstants.logonUser;
		if (user == null)
			return false;
		String rights = user.getRights();
		if (rights.contains(right))
			return true;
		else
			return false;
	}

	public void logout() {
		// Only a YES answer logs out; the log entries are written before logonUser is cleared so
		// they still carry the user's name, and showLogin runs last with no user set.
		if (JOptionPane.showConfirmDialog(frmUpmv, "确定退出登录状态吗?", "确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			String userName = logonUserName();
			LogManager.getInstance().info(getClass(),"退出登录:" + userName);
			LogManager.getInstance().sysLog(SysLog.LogType.logout, "注销登录", 
					new Date(), userName, "登出");
			frmUpmv.dispose();
			SystemConstants.logonUser = null;
			BackupStarter.getInstance().showLogin();
		}
	}

	/**
	 * The logged-on user's name for the log, or "未登录用户" when nobody is logged on.
	 */
	private String logonUserName() {
		return SystemConstants.logonUser == null ? "未登录用户" : SystemConstants.logonUser.getUserName();
	}

	public void exitApp() {
		// Follows the same sequence as logout, but its warning says running backup tasks will end,
		// and it finishes with BackupStarter.destroy instead of returning to the login screen.
		if (JOptionPane.showConfirmDialog(frmUpmv,"所有的备份任务将终止，确定要关闭备份软件则点 是 退出。", "确定", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
			String userName = logonUserName();
			LogManager.getInstance().info(getClass(),"注销退出软件:" + userName);
			LogManager.getInstance().sysLog(SysLog.LogType.exitapp, "关闭软件", 
					new Date(), userName,"注销退出软件");
			frmUpmv.dispose();
			SystemConstants.logonUser = null;
			BackupStarter.getInstance().destroy();
		}
	}

	/**
	 * 当点击各个按钮的时候按各个按钮功能响应是否有权限
	 */
	class ToolBarButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			// Every event source is one of the buttons built by createAddBtn, so the cast holds;
			// txt is the caption and needRight is the right name.
			JButton btn = (JButton) event.getSource();
			String txt = btn.getText();
			String needRight = event.getActionCommand();
			
			User user = SystemConstants.logonUser;
			// With no user logged on, any button leads to the exit confirmation instead of its own
			// action.
			if(user == null) {
				exitApp();
				return;
			}
			LogManager.getInstance().debug(getClass(),"用户 " + user.getUserName() + " 试图访问功能:" + txt);

			// The two rights every user has are handled before any role check.
			if (needRight.equals("修改密码")) { //基本信息
				LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "查看基本信息");
				ProfileDialog pd = new ProfileDialog(frmUpmv);
				pd.setTitle("基本信息");
				pd.setIconImage(ImageIconConstants.BaseInfo_Icon);
				pd.initData();
				UIUtil.centerWindow(pd);
				pd.setVisible(true);
				return;
			} 
			if (needRight.equals("注销登录")) { //注销登录
				logout();
				return;
			}

			// A 安全管理员 can only open user management or exit; every other button, even one enabled
			// by that user's rights, is refused through warnNoRight.
			if (user.getRole().equals("安全管理员")) {
				if (needRight.equals("用户管理")) { //用户管理
					LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "执行用户管理");
					UserConfigDialog ud = new UserConfigDialog(frmUpmv);
					ud.setTitle("用户管理");
					ud.setIconImage(ImageIconConstants.UserManage_Icon);
					ud.initData();
					UIUtil.centerWindow(ud);
					ud.setVisible(true);
					return;
				}
				if (needRight.equals("关闭软件")) {//关闭软件
					exitApp();
					return;
				} else {
					warnNoRight(needRight, txt);
					return;
				}
			}

			// Log management opens only for the 安全审计员 role, and this branch does not consult the
			// rights string; other roles fall through to the checks below.
			if (needRight.equals("日志管理") && user.getRole().equals("安全审计员")) {
				LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "进入日志管理");
				SysLogDialog ud = new SysLogDialog(frmUpmv);
				ud.setTitle("日志管理");
				ud.setIconImage(ImageIconConstants.LogManage_Icon);
				UIUtil.centerWindow(ud);
				ud.setVisible(true);
				ud.initData();
				return;
			}

			// A 系统管理员 also needs the right in the rights string; a matching role and right whose
			// command is not listed below ends with no action, while any other role or a missing
			// right gets warnNoRight.
			if (user.getRole().equals("系统管理员") && user.getRights().contains(needRight)) {
				if (needRight.equals("数据库配置")) { // 数据库配置
					LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "进入数据库配置管理");
					// Each dialog gets the frame as owner, a title, an icon, its data and
					// centering before it is shown.
					DBConfigDialog dd = new DBConfigDialog(frmUpmv);
					dd.setTitle("数据库配置");
					dd.setIconImage(ImageIconConstants.DbConfig_Icon);
					UIUtil.centerWindow(dd);
					dd.initData();
					dd.setVisible(true);
					return;
				} else if (needRight.equals("系统配置")) { //系统配置
					LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "进入系统配置");
					SysConfigDialog dd = new SysConfigDialog(frmUpmv);
					dd.setTitle("系统配置");
					dd.setIconImage(ImageIconConstants.SysConfig_Icon);
					UIUtil.centerWindow(dd);
					dd.initData();
					dd.setVisible(true);
					return;
				} else if (needRight.equals("备份管理")) { // 备份设置
					LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "进入备份设置");
					BackupDialog dd = new BackupDialog(frmUpmv);
					dd.setTitle("备份设置");
					dd.setIconImage(ImageIconConstants.Backup_Icon);
					dd.initData();
					UIUtil.centerWindow(dd);
					dd.setVisible(true);
					return;
				} else if (needRight.equals("运行数据库恢复")) { //运行数据库恢复
					LogManager.getInstance().sysLog(needRight, new Date(), user.getUserName(), "进入数据恢复");
					RestoreDialog dd = new RestoreDialog(frmUpmv);
					dd.setTitle("数据恢复");
					dd.setIconImage(ImageIconConstants.Restore_Icon);
					dd.initData();
					UIUtil.centerWindow(dd);
					dd.setVisible(true);
					return;
				}
			} else {
				warnNoRight(needRight, txt);
			}
		}
	}

}
