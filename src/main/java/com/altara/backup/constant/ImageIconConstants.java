/*
 * Holds the application's icons as static images, loaded from fixed file names under
 * App_Dir/images when the class first initializes, plus helpers that load icons or resize them to
 * a square. loadIco builds the path and passes it to IconToImage. The scale methods use
 * Image.getScaledInstance with smooth scaling, and width and height are always given the same
 * value, so a 48-pixel icon asked for at 14 becomes 14 by 14 whatever its aspect ratio.
 */
package com.altara.backup.constant;

import com.altara.util.IconToImage;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * 图标实例定义
 */
public class ImageIconConstants {

	/** 帮助图标 **/
	public static final Image Help_Icon = loadIco("help.ico");

	/** 软件图标 **/
	public static final Image App_Icon = loadIco("主程序.ico");

	/** 备份设置图标 **/
	public static final Image Backup_Icon = loadIco("备份设置_48.ico");

	/** 更换用户图标 **/
	public static final Image ChangeUser_Icon = loadIco("更换用户_48.ico");

	/** 基本信息图标 **/
	public static final Image BaseInfo_Icon = loadIco("基本信息_48.ico");

	/** 日志管理图标 **/
	public static final Image LogManage_Icon = loadIco("日志管理_48.ico");

	/** 数据库恢复图标 **/
	public static final Image Restore_Icon = loadIco("数据恢复_48.ico");

	/** 数据库配置管理图标 **/
	public static final Image DbConfig_Icon = loadIco("数据库配置_48.ico");

	/** 系统配置图标 **/
	public static final Image SysConfig_Icon = loadIco("系统配置_48.ico");

	/** 用户管理 **/
	public static final Image UserManage_Icon = loadIco("用户管理_48.ico");

	/** 退出图标 **/
	public static final Image Exit_Icon = loadIco("注销退出_48.ico");

	/** 登录界面图片 **/
	public static final ImageIcon Logon_Image = new ImageIcon(
			SystemConstants.App_Dir + "/images/logon_logo.png");

	/** 登录界面右下角logo图标 **/
	public static final ImageIcon Logo_Image = new ImageIcon(
			SystemConstants.App_Dir + "/images/logoupm.gif");

	/** 根据名称加载图标 **/
	public static Image loadIco(String name) {
		// Paths use "/" under App_Dir/images/icon, which Windows accepts too; the static fields above call
		// this while the class initializes.
		return IconToImage.toImage(SystemConstants.App_Dir
				+ "/images/icon/" + name);
	}

	/** 根据名称加载图标并缩放 **/
	public static Image scaleIcon(String name, int size) {
		// Reads the file again on each call instead of reusing the static fields.
		Image image = loadIco(name);
		image = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
		return image;
	}

	/** 缩放icon **/
	public static ImageIcon scaleIcon(Image image, int size) {
		// Scales a new copy and leaves the passed image as it was; the result is wrapped as an
		// ImageIcon for Swing components.
		image = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
		return new ImageIcon(image);
	}

	/** 缩放icon **/
	public static Image scaleImage(Image image, int size) {
		// Same scaling as scaleIcon, but returned as a plain Image, the form loadTray needs for
		// its 14-pixel tray icon.
		image = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
		return image;
	}
}
