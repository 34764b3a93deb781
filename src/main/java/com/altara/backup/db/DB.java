/*
 * Owns one NutDao over an embedded H2 file database and exposes static helpers for users,
 * configuration, backup jobs and logs. The static initializer runs once when the class loads. It
 * builds the Proxool-pooled data source, creates any missing tables, and seeds defaults through
 * initDB when no user exists. Each configuration save clears its table and inserts inside one
 * transaction, and the matching getter reads back what was last saved.
 */
package com.altara.backup.db;

import com.altara.backup.entity.BackupJob;
import com.altara.backup.entity.CanBakDB;
import com.altara.backup.entity.DbConfig;
import com.altara.backup.entity.PwdStrategy;
import com.altara.backup.entity.SysConfig;
import com.altara.backup.entity.SysLog;
import com.altara.backup.entity.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.h2.tools.Server;
import org.logicalcobwebs.proxool.ProxoolDataSource;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.impl.NutDao;
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;

public class DB {
	private static NutDao dao;
	static {
		// 如果是第一次用, 需要建立必要的表结构.
		ProxoolDataSource ds = new ProxoolDataSource(); // 使用Proxool
		ds.setDriver("org.h2.Driver");

		// 获取项目所在路径
		String path = System.getProperty("user.dir");
		// The file lives in the data folder under the JVM working directory, so starting from
		// another folder opens a different, empty database. AUTO_SERVER lets a second process open
		// the same file.
		ds.setDriverUrl("jdbc:h2:file:" + path
				+ "/data/sqlserverbackup;AUTO_SERVER=TRUE");
		ds.setUser("sqlserver");
		ds.setPassword("654321");

		dao = new NutDao(ds);

		// Passing false keeps existing tables and their rows and only creates missing ones, which
		// is why this can run on every start.
		dao.create(BackupJob.class, false);
		dao.create(DbConfig.class, false);
		dao.create(SysLog.class, false);
		dao.create(CanBakDB.class, false);
		dao.create(User.class, false);
		dao.create(SysConfig.class, false);
		dao.create(PwdStrategy.class, false);

		// 新安装时没有任何用户,写入默认密码策略与初始账号
		if (dao.count(User.class) == 0) {
			initDB();
		}
	}

	public static NutDao getDao() {
		return dao;
	}

	/*************
	 * 系统管理员相关
	 ***************/

	public static void addUser(User u) {
		dao.insert(u);
	}

	public static User getUserByUserName(String userName) {
		return dao.fetch(User.class, userName);
	}

	public static List<User> getAllUsers() {
		return dao.query(User.class, null);
	}

	/**
	 * 根据角色类型返回其数量
	 * 
	 * @param role
	 * @return
	 */
	public static int userCntByRole(String role) {
		return dao.count(User.class, Cnd.where("role", "=", role));
	}

	/**
	 * 更新用户，但不更新用户名
	 * 
	 * @param user
	 */
	public static void updateUser(User user) {
		// userName only selects the row; when no row matches, nothing is written and no error is
		// raised.
		dao.update(
				User.class,
				Chain.make("role", user.getRole())
						.add("rights", user.getRights())
						.add("password", user.getPassword()),
				Cnd.where("userName", "=", user.getUserName()));
	}

	public static void updateUserRoleRight(String userName, String role,
			String rights) {
		dao.update(User.class, Chain.make("role", role).add("rights", rights),
				Cnd.where("userName", "=", userName));
	}

	public static void updateUserPassword(String userName, String pass) {
		dao.update(User.class, Chain.make("password", pass),
				Cnd.where("userName", "=", userName));
	}

	public static void removeUser(String userName) {
		dao.delete(User.class, userName);
	}

	/**************
	 * 配置相关
	 ***********/
	public static DbConfig getDbConfig() {
		// Fetch without a condition returns a row of the table, and because saveDbConfig clears
		// before inserting, that is the last saved config.
		return dao.fetch(DbConfig.class);
	}

	public static void saveDbConfig(final DbConfig dc) {
		// Clear and insert share one transaction, so a failed insert rolls back the clear instead
		// of leaving the table empty. The three save methods below follow the same pattern.
		Trans.exec(new Atom() {

			@Override
			public void run() {
				dao.clear(DbConfig.class);
				dao.insert(dc);
			}

		});
	}

	public static List<CanBakDB> getAllCanBakDBs() {
		return dao.query(CanBakDB.class, null);
	}

	public static void saveCanBakDBs(final List<CanBakDB> dbs) {
		Trans.exec(new Atom() {

			@Override
			public void run() {
				dao.clear(CanBakDB.class);
				dao.insert(dbs);
			}

		});
	}

	public static SysConfig getSysConfig() {
		return dao.fetch(SysConfig.class);
	}

	public static void saveSysConfig(final SysConfig sc) {
		Trans.exec(new Atom() {

			@Override
			public void run() {
				dao.clear(SysConfig.class);
				dao.insert(sc);
			}

		});
	}

	public static PwdStrategy getPwdStrategy() {
		return dao.fetch(PwdStrategy.class);
	}

	public static void savePwdStrategy(final PwdStrategy stg) {
		Trans.exec(new Atom() {

			@Override
			public void run() {
				dao.clear(PwdStrategy.class);
				dao.insert(stg);
			}

		});
	}

	/*****************
	 * 备份相关
	 *******************/

	public static BackupJob getBackupJob(String jobName) {
		return dao.fetch(BackupJob.class, jobName);
	}

	/**
	 * Replaces by name: an existing job with this name is deleted before the given job is
	 * inserted, and these two steps are not wrapped in a transaction.
	 */
	public static void saveBackupJob(BackupJob job) {
		// 名字相同就先删
		int cnt = dao.count(BackupJob.class, Cnd.where("name", "=", job.getName()));
		if (cnt > 0) {
			dao.delete(BackupJob.class, job.getName());
		}
		dao.insert(job);		
	}

	public static void deleteBackupJob(String jobName) {
		dao.delete(BackupJob.class, jobName);
	}

	public static List<BackupJob> getAllBackupJobs() {
		return dao.query(BackupJob.class, null);
	}

	public static int getRunningBackupJobCnt() {
		return dao.count(BackupJob.class,
				Cnd.where("state", "=", BackupJob.JobState.run));
	}

	/**
	 * 获取已经备份过的数据库
	 * 
	 * @return
	 */
	public static Set<String> getHadBakJobDbs() {
		// Each job's databases string is split on commas into one set, so jobs "a,b" and "b,c"
		// yield {a, b, c}.
		List<BackupJob> jobs = getAllBackupJobs();
		Set<String> set = new HashSet<String>();
		for (BackupJob jb : jobs) {
			String[] dbNames = jb.getDatabases().split("[,]");
			for (String db : dbNames) {
				set.add(db);
			}
		}
		return set;
	}

	/**************** 日志相关 ***********/
	public static void addSysLog(SysLog log) {
		dao.insert(log);
	}

	/**
	 * 得到日志
	 * 
	 * @param userName
	 * @param lt
	 * @param bgnDate
	 * @param endDate
	 * @return
	 */
	public static List<SysLog> getSysLog(String userName, SysLog.LogType lt,
			Date bgnDate, Date endDate) {
		// Cnd.limit() starts empty, and each non-null argument adds one AND clause while null
		// leaves that field unfiltered. Both date bounds are inclusive, and rows come back newest
		// first.
		Cnd cnd = Cnd.limit();
		if (userName != null) {
			cnd.and("user", "=", userName);
		}
		if (lt != null) {
			cnd.and("type", "=", lt);
		}
		if (bgnDate != null) {
			cnd.and("time", ">=", bgnDate);
		}
		if (endDate != null) {
			cnd.and("time", "<=", endDate);
		}
		cnd.desc("time");
		return dao.query(SysLog.class, cnd);
	}

	/**
	 * 清除从某个日期之间
	 * 
	 * @param userName
	 * @param lt
	 * @param bgnDate
	 * @param endDate
	 * @return int  返回删除的记录数
	 */
	public static int clearSysLog(String userName, SysLog.LogType lt, Date bgnDate,
			Date endDate) {
		// Same filters as getSysLog, so with every argument null the condition is empty and all
		// log rows are deleted.
		Cnd cnd = Cnd.limit();
		if (userName != null) {
			cnd.and("user", "=", userName);
		}
		if (lt != null) {
			cnd.and("type", "=", lt);
		}
		if (bgnDate != null) {
			cnd.and("time", ">=", bgnDate);
		}
		if (endDate != null) {
			cnd.and("time", "<=", endDate);
		}

		return dao.clear(SysLog.class, cnd);
	}

	/**
	 * Runs only from the static initializer when the user table is empty, storing the default
	 * password policy and the two initial accounts.
	 */
	private static void initDB() {
		PwdStrategy stg = new PwdStrategy();// 默认的密码策略
		savePwdStrategy(stg);

		addUser(new User("anquanshenji", "abcde12345", "安全审计员", "日志管理"));
		addUser(new User("anquanguanli", "abcde12345", "安全管理员", "用户管理,关闭软件"));
	}

	/**
	 * The static initializer has already created the tables before main starts. A failed TCP
	 * server start is only printed and leaves server null, so stop is skipped.
	 */
	public static void main(String[] args) {
		Server server = null;
		try {
			server = Server.createTcpServer().start();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List<CanBakDB> list = new ArrayList<CanBakDB>();
		list.add(new CanBakDB("aa"));
		list.add(new CanBakDB("bb"));
		list.add(new CanBakDB("cc"));
		list.add(new CanBakDB("dd"));
		DB.saveCanBakDBs(list);

		if (server != null) {
			server.stop();
		}
	}
}
