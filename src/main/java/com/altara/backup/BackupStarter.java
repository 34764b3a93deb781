/*
 * Starts and stops the desktop backup application through one shared instance. init first takes a
 * file lock under user.dir/temp so that a second launch stops early, then clears the rest of temp,
 * starts an embedded H2 TCP server, queues skin setup and the login window on the Swing event
 * thread, adds a tray icon and starts scheduled backup tasks. destroy stops the tasks and the
 * database, releases the lock, deletes temp, removes the tray icon and exits the JVM. The login
 * frame and tray icon are kept in fields so that tray actions reuse the same window.
 */
package com.altara.backup;

import com.altara.backup.constant.ImageIconConstants;
import com.altara.backup.constant.SystemConstants;
import com.altara.backup.schedule.TaskScheduleManager;
import com.altara.backup.service.LogManager;
import com.altara.backup.ui.LoginFrame;
import com.altara.util.FileLocker;
import com.altara.util.UIUtil;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.h2.tools.Server;
import org.nutz.lang.Files;
import org.pushingpixels.substance.api.skin.SubstanceMistAquaLookAndFeel;

/**
 * 备份系统启动器
 */
public class BackupStarter {

	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static BackupStarter instance = new BackupStarter();

	/**
	 * Created lazily by showLogin or the tray's exit item, then reused so only one login window
	 * exists.
	 */
	private LoginFrame login = null;

	private TrayIcon trayIcon = null;

	private SystemTray tray = null;

	/**
	 * Set only when startDB succeeds; it stays null if the TCP server fails to start, which
	 * closeDB checks for.
	 */
	private Server server;

	public static BackupStarter getInstance() {
		return instance;
	}

	private BackupStarter() {

	}

	private void startDB() {
		try {
			server = Server.createTcpServer().start();
		} catch (SQLException e) {
			// A failure is logged and startup carries on without the database.
			LogManager.getInstance().error(getClass(), "启动内部数据库异常", e);
			e.printStackTrace();
		}
	}

	private void initStyle() {
		// Queued before startUI queues its task, so the skin is already set when the login frame
		// is built.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager
							.setLookAndFeel(new SubstanceMistAquaLookAndFeel());

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Runs even when setting the Substance skin fails, so decorated frames and dialogs
				// are requested either way.
				JFrame.setDefaultLookAndFeelDecorated(true);
				JDialog.setDefaultLookAndFeelDecorated(true);
			}
		});
	}

	private void closeDB() {
		if (server != null)
			server.stop();
	}

	private void clearTemp() {
		// Deletes the whole temp directory, including the lock file, which is why destroy unlocks
		// it first.
		Files.deleteDir(new File(System.getProperty("user.dir") + "/temp"));
	}

	public void startUI() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {

				try {
					showLogin();
				} catch (Exception e) {
					LogManager.getInstance().error(getClass(), "启动登录界面异常",
							e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the event thread, both from startUI and from the tray listener. Repeated calls bring
	 * the existing window forward, and it is centered only when it was hidden.
	 */
	public void showLogin() {
		if (login == null)
			login = new LoginFrame();
		if (!login.isVisible()) {
			UIUtil.centerWindow(login);
			login.setVisible(true);
		}
		login.toFront();
	}

	private void loadTray() {
		// The tray icon is small, so the application icon is scaled to 14 pixels square.
		Image image = ImageIconConstants.scaleImage(
				ImageIconConstants.App_Icon, 14);
		tray = SystemTray.getSystemTray();
		trayIcon = new TrayIcon(image, "示例容灾备份系统V1.0", null);
		trayIcon.setToolTip("示例容灾备份系统V1.0.双击进入软件界面");
		PopupMenu popup = new PopupMenu();

		MenuItem mi = new MenuItem("退出");
		mi.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Exit can be chosen before any login window exists, so one is created just to
				// reach its exit routine.
				if (login == null)
					login = new LoginFrame();
				login.doExitApp();
			}
		});
		popup.add(mi);

		trayIcon.setPopupMenu(popup);
		trayIcon.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The icon's action opens the login window only while nobody is logged on;
				// otherwise it does nothing.
				if (SystemConstants.logonUser == null)
					showLogin();
			}
		});
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			// A failure is logged and startup continues without a tray icon.
			LogManager.getInstance().error(getClass(), "添加状态栏图标异常", e);
			e.printStackTrace();
		}

	}

	public void showTrayMessage(String caption, String text) {
		// Needs loadTray to have run first; trayIcon is null before init reaches it.
		trayIcon.displayMessage(caption, text, TrayIcon.MessageType.INFO);
	}

	/**
	 * 保证系统只能启动一个,利用文件锁
	 */
	private boolean startSingleton() {
		// Any exception while creating or locking the file counts as a second instance: the user
		// is warned and false is returned.
		try {
			String lockFile = System.getProperty("user.dir")
					+ "/temp/singleton.tmp";
			// The file must exist before the lock can be taken on it.
			Files.createFileIfNoExists(lockFile);
			FileLocker.lockFile(lockFile);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "启动失败，请勿重复启动!");
			return false;
		}

	}

	public void init() {
		LogManager.getInstance().debug(getClass(), "软件启动...");
		// A false return ends init before the database, UI or tasks start.
		if (!startSingleton()) { // 启动单例
			return;
		}
		// Temp is emptied only once this start holds the lock, and the lock file in it stays.
		for (File f : new File(System.getProperty("user.dir") + "/temp").listFiles()) {
			// Subdirectories are deleted with their contents, plain files one at a time.
			if (!f.getName().equals("singleton.tmp")) {
				if (f.isDirectory())
					Files.deleteDir(f);
				else
					Files.deleteFile(f);
			}
		}
		// The database is started before the UI and the scheduled tasks.
		startDB();
		LogManager.getInstance().debug(getClass(), "启动内部数据库完毕...");
		initStyle();

		// 加载托盘图标
		loadTray();

		LogManager.getInstance().debug(getClass(), "启动界面...");
		// Only queues the login window, so init goes on to start tasks without waiting for a
		// login.
		startUI();

		LogManager.getInstance().debug(getClass(), "启动备份任务...");

		TaskScheduleManager.instance().startTasks();
	}

	public void destroy() {
		// 1。 停止定时任务
		LogManager.getInstance().debug(getClass(), "停止所有数据库备份任务...");
		// Tasks are stopped before the database is closed.
		TaskScheduleManager.instance().stopAllRunningTasks();
		// 2。 关闭内部数据库
		LogManager.getInstance().debug(getClass(), "关闭内部数据库...");
		closeDB();
		// The lock is released before clearTemp deletes the directory that holds the lock file.
		FileLocker.unlockFile(System.getProperty("user.dir")
				+ "/temp/singleton.tmp");
		clearTemp();
		LogManager.getInstance().debug(getClass(), "移除状态栏图标...");
		tray.remove(trayIcon);
		LogManager.getInstance().debug(getClass(), "退出软件");
		// Ends the JVM even while Swing windows or other threads are still alive.
		System.exit(0);
	}

	public static void main(String[] args) {
		// main returns once init is done; the process then stays alive through the Swing event
		// thread until destroy calls System.exit.
		BackupStarter.getInstance().init();
	}

}
