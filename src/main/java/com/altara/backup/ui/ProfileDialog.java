/*
 * Swing dialog that shows the logged-in user's details and lets that user change their own
 * password. Everything reads and writes the shared SystemConstants.logonUser. modifyPassword runs
 * its checks in a fixed order, stops at the first failure, and only then writes to the database,
 * logs the change, notifies the user panel and updates the in-memory user. The constructor leaves
 * the user panel empty, so callers must call initData afterwards to fill it.
 */
package com.altara.backup.ui;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.db.DB;
import com.altara.backup.entity.User;
import com.altara.backup.service.LogManager;
import com.altara.backup.service.UserPasswordStrategyManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * 个人资料对话框
 */
public class ProfileDialog extends JDialog  {

	/**
	 * Holds the password panel at the top and the user panel in the centre; the close button sits
	 * in a separate pane at the bottom of the content pane.
	 */
	private final JPanel contentPanel = new JPanel();
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Opens the dialog on its own, with no parent window, and prints any exception raised
		// while building or showing it.
		try {
			ProfileDialog dialog = new ProfileDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JPasswordField oldPasswordField;
	private JPasswordField newPasswordField;
	private UserInfoPanel userPanel;
	private JPasswordField newPasswordField2;
	
	/**
	 * 显示当前登录用户的资料
	 */
	public void initData() {
		// This is the same shared user object that modifyPassword later updates, so the panel and
		// the password check see one user.
		User user=SystemConstants.logonUser;
		userPanel.setUser(user, false);
	}
	
	
	/**
	 * 修改密码
	 */
	public void modifyPassword(){
		// getPassword returns a char array, so each field is copied into a String for the empty
		// and equality checks below.
		String oldP=new String(oldPasswordField.getPassword());
		String newP=new String(newPasswordField.getPassword());
		String newP2=new String(newPasswordField2.getPassword());
		// Each failed check shows a message and returns without clearing any field, so the user
		// can correct the input and retry.
		if(oldP.length()==0||newP.length()==0||newP2.length()==0){
			//密码没有填写完整
			JOptionPane.showMessageDialog(this, "请填写完整新旧密码");
			return;
		}
		// Example: if old and new are both "abc", the change is refused here, before the stored
		// password is ever compared.
		if(oldP.equals(newP)){
			//新旧密码不能一样
			JOptionPane.showMessageDialog(this, "新旧密码一致，无法修改");
			newPasswordField.requestFocus();
			return;
		}
		if(!newP2.equals(newP)){
			//两次输入的新密码不一致
			JOptionPane.showMessageDialog(this, "两次输入的新密码不一致，请更正");
			newPasswordField2.requestFocus();
			return;
		}
		User user=SystemConstants.logonUser;
		// The old password is compared with the in-memory user, not re-read from the database,
		// which is why the new password is copied into the user further down.
		if(!user.getPassword().equals(oldP)){
			//原密码错误
			JOptionPane.showMessageDialog(this, "旧密码有误，请重新输入");
			oldPasswordField.requestFocus();
			return;
		}
		// A null result means the new password passes the rules; anything else is shown inside
		// brackets as the reason.
		String result=UserPasswordStrategyManager.checkPassword(newP);
		if(result!=null){
			//密码不符合规则
			JOptionPane.showMessageDialog(this, "新密码不符合规则，请修正："+"["+result+"]"); 
			return;
		}
		 
		// The database is written before logging, panel notification and the in-memory update, so
		// a failure here skips all of them.
		DB.updateUserPassword(user.getUserName(), newP);
		LogManager.getInstance().info(this.getClass(), "用户 "+SystemConstants.logonUser.getUserName()+" 修改了自己的登录密码");
		LogManager.getInstance().sysLog("修改密码", new Date(), SystemConstants.logonUser.getUserName(),"修改了自己的登录密码");
		// The panel is notified while the user object still holds the old password.
		userPanel.makeEvent(user, UserInfoPanel.UserEditEvent.modifyPassword);
		//更新密码
		user.setPassword(newP);
		JOptionPane.showMessageDialog(this, "密码修改成功!");
		//清空输入框
		oldPasswordField.setText("");
		newPasswordField.setText("");
		newPasswordField2.setText("");
	}
	
	
	/**
	 * Create the dialog.
	 */
	public ProfileDialog(Window parent) {
		super(parent);
		this.setIconImage(ImageIconConstants.App_Icon);
		this.setResizable(false);
		setTitle("个人资料");
		setBounds(100, 100, 600, 330);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel panel = new JPanel();
			panel.setBorder(new TitledBorder(null, "\u4FEE\u6539\u5BC6\u7801", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panel.setPreferredSize(new Dimension(500, 80));
			contentPanel.add(panel, BorderLayout.NORTH);
			// With a null layout, every child below is placed by its setBounds pixel position.
			panel.setLayout(null);
			{
				JLabel lblNewLabel = new JLabel("\u65E7\u5BC6\u7801\uFF1A");
				lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				lblNewLabel.setBounds(10, 21, 56, 15);
				panel.add(lblNewLabel);
			}
			{
				oldPasswordField = new JPasswordField();
				oldPasswordField.setBounds(74, 18, 121, 21);
				panel.add(oldPasswordField);
			}
			{
				JLabel lblNewLabel_1 = new JLabel("\u65B0\u5BC6\u7801\uFF1A");
				lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
				lblNewLabel_1.setBounds(246, 21, 85, 15);
				panel.add(lblNewLabel_1);
			}
			{
				newPasswordField = new JPasswordField();
				newPasswordField.setBounds(341, 21, 121, 21);
				panel.add(newPasswordField);
			}
			{
				JButton btnNewButton = new JButton("\u66F4\u6539\u5BC6\u7801");
				btnNewButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						modifyPassword();
					}
				});
				btnNewButton.setBounds(67, 50, 93, 23);
				panel.add(btnNewButton);
			}
			{
				JLabel label = new JLabel("确认新密码：");
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				label.setBounds(246, 50, 85, 15);
				panel.add(label);
			}
			{
				newPasswordField2 = new JPasswordField();
				newPasswordField2.setBounds(341, 50, 121, 21);
				panel.add(newPasswordField2);
			}
		}
		{
			// Stays empty until initData is called.
			userPanel = new UserInfoPanel();
			contentPanel.add(userPanel, BorderLayout.CENTER);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton("\u5173\u95ED");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Closes without any further checks or saves.
						ProfileDialog.this.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		
	}


}
