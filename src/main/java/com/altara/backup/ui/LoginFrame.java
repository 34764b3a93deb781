/*
 * Shows the login window of the backup program and decides whether the typed name and password may
 * open the main window. doLogon checks for empty input, asks UserPasswordStrategyManager whether
 * the name is locked out, loads the user through DB, and compares passwords. A wrong password
 * records a failure and shows the counts. A match records success, stores the user in the shared
 * SystemConstants.logonUser, and hands over to BackupApp. Cancel hides the frame to the tray and
 * clears that user, Close quits only when no backup job is running, and every setVisible call
 * wipes the inputs.
 */
package com.altara.backup.ui;

import com.altara.backup.BackupStarter;
import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.SysLog;
import com.altara.backup.entity.User;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.UserPasswordStrategyManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class LoginFrame extends JFrame {

	private JPanel contentPane;
	private JTextField	userTextField;
	private JPasswordField passwordField;
	/**
	 * Red one-line message area for all login feedback; it is emptied by clearInput whenever the
	 * frame is shown or hidden.
	 */
	private JLabel	warnLabel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the Swing event dispatch thread, as Swing components
		// require.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LoginFrame frame = new LoginFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	} //end of main 

	/**
	 * Create the frame.
	 */
	public LoginFrame() {
		setTitle("UPM备特佳容灾备份系统V1.0");	
		setBounds(100, 100, 350, 283);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		setIconImage(ImageIconConstants.App_Icon); //设置窗口的icon标示
		
		this.setResizable(false); //设置窗口不可以变化大小
		//窗口关闭动作
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window by its title bar does not quit; it takes the same path as the
				// Cancel button and leaves the program in the tray.
				LoginFrame.this.cancelLogon();
			}
		});	
		
		JPanel panel = new JPanel();
		contentPane.add(panel, BorderLayout.CENTER);
		// With no layout manager, every component below is placed by absolute setBounds, so moving
		// or resizing one widget means adjusting the pixel numbers of its neighbours; the frame is
		// made non-resizable above for the same reason.
		panel.setLayout(null);
		
		JLabel logoLabel = new JLabel("");	
		logoLabel.setIcon(ImageIconConstants.Logon_Image);
		logoLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		logoLabel.setToolTipText("UPM备特佳容灾备份系统V1.0  欢迎您访问官方网站:http://www.vendor.example");
		logoLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			    try {
					Desktop.getDesktop().browse(new URI("http://www.vendor.example"));	
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		logoLabel.setBounds(5, 5, 324, 61);
		panel.add(logoLabel);
		
		JLabel lblNewLabel = new JLabel("用户名称：");
		lblNewLabel.setBounds(37, 95, 79, 15);
		panel.add(lblNewLabel);
		
		userTextField = new JTextField();
		userTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				int code = e.getKeyCode();
				// Enter in the name field only moves focus to the password field; it does not
				// attempt a login.
				if (code == KeyEvent.VK_ENTER || code == 13) {
					//进入密码输入框
					passwordField.requestFocus();
				}
			}
			
		});
		lblNewLabel.setLabelFor(userTextField);
		userTextField.setBounds(126, 92, 160, 21);
		panel.add(userTextField);
		userTextField.setColumns(10);
		
		JLabel lblNewLabel_1 = new JLabel("用户密码：");
		lblNewLabel_1.setBounds(37, 140, 79, 15);
		panel.add(lblNewLabel_1);
		
		passwordField = new JPasswordField();
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
			    int code = e.getKeyCode();
			    // Enter in the password field runs the same doLogon as the login button.
			    if (code == KeyEvent.VK_ENTER || code == 13) {
			    	//进入登录进行登录判断 
			    	doLogon();
			    }
			}
		});
		passwordField.setEchoChar('*');
		lblNewLabel_1.setLabelFor(passwordField);
		passwordField.setBounds(126, 137, 160, 21);
		panel.add(passwordField);
		
		JButton btnNewButton = new JButton("登录");
		btnNewButton.setToolTipText("点击登录系统");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doLogon();
			}
		});
		btnNewButton.setBounds(50, 180, 60, 25);
		panel.add(btnNewButton);
		
		JButton btnNewButton_1 = new JButton("取消");
		btnNewButton_1.setToolTipText("取消登录，软件最小化");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelLogon();
			}
		});
		btnNewButton_1.setBounds(135, 180, 60, 25);
		panel.add(btnNewButton_1);
		
		warnLabel = new JLabel("");
		warnLabel.setHorizontalAlignment(SwingConstants.CENTER);
		warnLabel.setForeground(Color.RED);
		warnLabel.setBounds(5, 213, 319, 21);
		panel.add(warnLabel);	
		
		JButton btnNewButton_2 = new JButton("关闭");
		btnNewButton_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExitApp();
			}
		});
		btnNewButton_2.setToolTipText("关闭软件");
		btnNewButton_2.setBounds(215, 180, 60, 25);
		panel.add(btnNewButton_2);		
	}
	
	//------退出程序---------  没有登录情况下退出程序
	public void doExitApp() {

		// Exit is refused while any backup job is counted as running, e.g. a count of 1 shows the
		// warning and returns with the window still open.
		int runCnt=DB.getRunningBackupJobCnt();
		if (runCnt>0){
			JOptionPane.showMessageDialog(this,"还有已经启动了的备份任务，软件不可以退出.请联系安全管理员或具备关闭软件权限的人退出软件.");
			return ;
		}
		//---关闭当前窗体--
		this.dispose();
		LogManager.getInstance().info(this.getClass(), "未登录用户关闭软件");
		LogManager.getInstance().sysLog(SysLog.LogType.exitapp, "关闭软件", new Date(), "未登录用户", "关闭软件");
		// The user is cleared before the starter is destroyed, after both log entries are written.
		SystemConstants.logonUser=null;
		BackupStarter.getInstance().destroy();		
	}//end of do exit  

	//取消登录   --最小化到系统托盘
	public void cancelLogon() {
		this.setVisible(false);
		// Clearing the shared user means the next time this frame is shown, a fresh login is
		// required.
		SystemConstants.logonUser=null;
		BackupStarter.getInstance().showTrayMessage("提醒", "下次登录请双击此图标");
	}
	//-----------------------------------------------------------------------
	/**
	 * 登录判断 
	 */
	public void doLogon() {
		// The name is trimmed and lower-cased before any check, so "  Admin " and "admin" reach
		// the lockout check and the lookup as the same name; the password is compared exactly as
		// typed, spaces included.
		String userName	=userTextField.getText().trim().toLowerCase();
		if (userName.length()==0){ 
			warnLabel.setText("请填写完整再登录.");
			return ;
		}
		String pass=new String(passwordField.getPassword());
		if (pass.length()==0){
			warnLabel.setText("请填写完整再登录.");
			return; 
		}
		
		// The lockout check comes before the database lookup, so a locked name is rejected without
		// looking up the user or counting another failure.
		boolean wasLimit=UserPasswordStrategyManager.getInstance().wasLimitToLogon(userName);
		if (wasLimit){
			LogManager.getInstance().info(this.getClass(),"登录失败过多被限制登录:"+userName);
			warnLabel.setText("对不起，您因登录失败过多被限制登录,请明天再试.");
			return ;
		}		
		
		final User user=DB.getUserByUserName(userName);
		// An unknown name is only logged and is not passed to logonFailed, so it adds to no
		// failure count.
		if (user==null){
			LogManager.getInstance().info(this.getClass(),"无效用户尝试登录:"+userName);
			warnLabel.setText("用户不存在.");
			this.userTextField.selectAll();
			userTextField.requestFocus();
		} else if (!user.getPassword().equals(pass)){
			LogManager.getInstance().info(this.getClass(),"用户登录密码错误:"+userName);
			// As the messages use it, times[0] is today's failure count and times[1] the attempts
			// left. For example {3, 2} shows "failed 3, may try 2 more".
			int[] times=UserPasswordStrategyManager.getInstance().logonFailed(userName);
			
			SysLog sl =new SysLog(SysLog.LogType.logonfail, "登录失败", new Date(),userName, "今日已失败"+times[0]+"次，还可尝试"+times[1]+"次.");
			LogManager.getInstance().sysLog(sl);
			
			// When no attempts remain, the method returns before reselecting the password field.
			if (times[1]==0){
				LogManager.getInstance().info(this.getClass(),"登录失败过多被限制登录:"+userName);
				
				warnLabel.setText("对不起，您因登录失败过多["+times[0]+"次],被限制登录,请明天再试.");
				return ;
			}else{
				warnLabel.setText("密码错误,请重试。今日已失败"+times[0]+"次，还可尝试"+times[1]+"次.");
			}
			this.passwordField.selectAll();
			this.passwordField.requestFocus();
		} else{
			//登录成功---
			LogManager.getInstance().sysLog(SysLog.LogType.logon, "登录", new Date(), userName, "登录成功.");
			UserPasswordStrategyManager.getInstance().logonSuccessed(userName);
			
			// The user is stored in the shared field before the main window is built and filled
			// with data.
			SystemConstants.logonUser=user;
			showMainApp();
		}
	}//end of do logon 
	
	//显示主程序
	public void showMainApp() {
		// Hiding goes through the overridden setVisible, which also wipes the typed name and
		// password from the hidden frame.
		this.setVisible(false);
		BackupApp window = new BackupApp();
		window.showUI();
		window.initData();
	}
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Inputs are cleared on both show and hide, so the first display from main also starts
		// empty.
		clearInput();
	}
	
	public void clearInput(){
		this.warnLabel.setText("");
		this.userTextField.setText("");
		this.passwordField.setText("");
	}	
}  //end of login frame
