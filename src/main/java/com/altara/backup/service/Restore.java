/*
 * Restores a SQL Server backup file into a named database by running `sqlcmd` against the local
 * server as a separate process for each step. `actionPerformed` first reads the backup's logical
 * file list into `bakFileLogicFiles`. When a target directory was given, it then creates an empty
 * database there. `restore` then takes the database offline, issues one RESTORE with a MOVE clause
 * per logical file, and finally either brings the database online or drops it and deletes its
 * files. Every step builds its arguments with `sqlCmdArgs`, reads standard output as GBK and
 * reports each line through `notifyProgress`, masking the password with `hidePass`.
 */
package com.altara.backup.service;

import com.altara.backup.constant.SystemConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Restore the database
 *
 */
public class Restore extends AbstractProgress {

	/**
	 * An empty user together with an empty password selects integrated authentication (`-E`) in
	 * `sqlCmdArgs`; any other combination passes both `-U` and `-P`.
	 */
	private String dbUser;
	private String dbPass;
	private String dbName;
	private String bakFile;
	/**
	 * Set once in the constructor, true exactly when `newDbFilePath` is non-null; it decides
	 * between creating a fresh database and restoring over the existing one.
	 */
	private boolean createNewDb;
	private String newDbFilePath;

	/**
	 * Filled by `listLogicFile` in the order the backup lists its files; each entry's position i
	 * becomes the `_file_<i>` suffix used by `restore` and `removeDBAndFile`, so `listLogicFile`
	 * must run before them.
	 */
	private List<LogicFile> bakFileLogicFiles = new ArrayList<LogicFile>();

	public Restore(String dbUser, String dbPass, String dbName, String bakFile,
			String newDbFilePath) {
		super();
		this.dbUser = dbUser;
		this.dbPass = dbPass;
		this.dbName = dbName;
		this.bakFile = bakFile;
		this.createNewDb = newDbFilePath != null;
		this.newDbFilePath = newDbFilePath;
		// The target directory tree is created up front when missing; the result of `mkdirs` is
		// not checked.
		if(this.createNewDb){
			File f = new File(newDbFilePath);
			if(!f.exists()){
				f.mkdirs();
			}
		}
	}
	
	@Override
	public void actionPerformed() {
		// The logical file list is read first in both branches because the RESTORE command needs
		// one MOVE clause per file. When creating a database, the restore only runs if creation
		// returned true.
		listLogicFile();
		if (createNewDb) {
			boolean success = createNewDb();
			if (success) {
				restore();
			}
		} else {
			restore();
		}
	}

	/**
	 * Hides the password of a command before it is printed or reported.
	 */
	private String hidePass(String cmd) {
		// With an empty password the search text would shrink to " -P " and insert the mask where
		// nothing is secret, so the command is returned unchanged.
		if (dbPass.length() == 0) {
			return cmd;
		}
		// Matches only because `joinArgs` separates arguments with single spaces and the password
		// directly follows `-P`.
		return cmd.replace(" -P " + dbPass, " -P ******");
	}

	/**
	 * Builds the leading sqlcmd arguments: program, credentials and server.
	 */
	private List<String> sqlCmdArgs() {
		List<String> args = new ArrayList<String>();
		args.add(SystemConstants.SqlCmdName);
		if (dbUser.length() == 0 && dbPass.length() == 0) {
			args.add("-E");
		} else {
			args.add("-U");
			args.add(dbUser);
			args.add("-P");
			args.add(dbPass);
		}
		args.add("-S");
		// The server is always the local address; only the credentials vary.
		args.add("127.0.0.1");
		return args;
	}

	/**
	 * Joins the arguments of a command for printing or reporting.
	 */
	private static String joinArgs(List<String> args) {
		// For example, ["sqlcmd", "-Q", "DROP X"] joins to "sqlcmd -Q DROP X". Arguments are not
		// quoted, so the text is only for display, while `exec` receives the list itself.
		StringBuilder sb = new StringBuilder();
		for (String arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg);
		}
		return sb.toString();
	}

	/**
	 * Delimits a T-SQL identifier.
	 */
	private static String quoteName(String name) {
		// Closing brackets are doubled, so "a]b" becomes "[a]]b]".
		return "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Escapes text placed inside a T-SQL string literal.
	 */
	private static String quoteText(String text) {
		// Single quotes are doubled, so "O'Neil" becomes "O''Neil".
		return text.replace("'", "''");
	}
	
	/**
	 * 创建新的数据库,将执行 sqlcmd -U <dbUser> -P <dbPass> -S <127.0.0.1>
	 * -Q"CREATE DATABASE <dbName> ON 
	 * PRIMARY 
	 * ( 
	 * NAME=<dbName>_file_0, 
	 * FILENAME='<newDbFilePath><File.separator><dbName>_file_0', 
	 * SIZE=3MB, 
	 * FILEGROWTH=1MB 
	 * ) 
	 * LOG ON( 
	 * NAME=<dbName>_file_1, 
	 * FILENAME='<newDbFilePath><File.separator><dbName>_file_1', 
	 * SIZE=1MB, 
	 * FILEGROWTH=1MB 
	 * )" 
	 * @return true if the creation was successed.
	 */
	protected boolean createNewDb() {
		// For dbName "db_3" and directory "D:\data", the data file is D:\data\db_3_file_0 (3MB)
		// and the log is D:\data\db_3_file_1 (1MB). These are the same names `restore` and
		// `removeDBAndFile` later use.
		String query = "CREATE DATABASE " + quoteName(this.dbName) + " ON ";
		query += "PRIMARY ( ";
		query += "NAME=" + quoteName(this.dbName + "_file_0") + ",";
		query += "FILENAME='" + quoteText(this.newDbFilePath + File.separator + this.dbName + "_file_0") + "',";
		query += "SIZE=3MB,";
		query += "FILEGROWTH=1MB)";
		query += " LOG ON(";
		query += "NAME=" + quoteName(this.dbName + "_file_1") + ",";
		query += "FILENAME='" + quoteText(this.newDbFilePath + File.separator + this.dbName + "_file_1") + "',";
		query += "SIZE=1MB,";
		query += "FILEGROWTH=1MB)";
		List<String> args = sqlCmdArgs();
		args.add("-Q");
		args.add(query);
		String cmd = joinArgs(args);
		
		try {
			notifyProgress("数据库 ["+this.dbName+"] 创建开始:"+hidePass(cmd));
			// Passing an array runs the program without a shell, so the whole query stays a single
			// argument however many spaces it holds.
			Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
			// Only standard output is read, decoded as GBK; standard error is not consumed here.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				notifyProgress("数据库 ["+this.dbName+"] 创建进行中:"+line);
				line = br.readLine();
			}
			// Output is drained before waiting so the process cannot stall on a full pipe. The
			// result reflects only whether the process could be run and waited on, not what
			// `sqlcmd` printed.
			process.waitFor();
			br.close();
		} catch (IOException e) {
			notifyException("数据库 ["+this.dbName+"] 创建发生IO错误."+(e.getMessage()==null?"":e.getMessage()), e);
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			notifyException("数据库 ["+this.dbName+"] 创建命令执行异常."+(e.getMessage()==null?"":e.getMessage()), e);
			e.printStackTrace();
			return false;
		}
		notifyProgress("数据库 ["+this.dbName+"] 创建完毕");
		return true;
	}

	/**
	 * 读取备份文件中的逻辑文件组成
	 */
	protected void listLogicFile() {
		List<String> args = sqlCmdArgs();
		args.add("-Q");
		// RESTORE FILELISTONLY prints the logical and physical file names stored in the backup
		// without restoring anything.
		args.add("RESTORE FILELISTONLY FROM DISK = N'" + quoteText(bakFile) + "' ");
		String cmd = joinArgs(args);
		System.out.println("cmd=" + hidePass(cmd));
		List<String> resp = new ArrayList<String>();
		try {
			Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				// Blank lines are dropped, so the neighbour lookups below index non-blank lines
				// only.
				if (line.trim().length() > 0) {
					resp.add(line);
				}
				line = br.readLine();
			}
			process.waitFor();
			notifyProgress(this.dbName+" 读取备份文件完毕");
			br.close();
			// Cleared before parsing so a repeated call does not duplicate entries.
			this.bakFileLogicFiles.clear();
			for (int i = 0; i < resp.size(); i++) {
				line = resp.get(i);
				System.out.println("-->[" + line + "]");
				// A line holding both ':' and '\' is taken as a Windows physical path, checked on
				// the local filesystem. The logical name is the previous line and the type is the
				// next line.
				if (line.contains(":") && line.contains("\\")) {
					File f = new File(line.trim());
					if (f.exists()) {
						LogicFile lf = new LogicFile();
						lf.path = f.getAbsolutePath();
						lf.name = resp.get(i - 1).trim();
						lf.type = resp.get(i + 1).trim();
						bakFileLogicFiles.add(lf);
						notifyProgress(this.dbName+" 分析备份文件得到其数据文件:"+lf.name+"=>"+lf.path);
					} else {
						// If the path does not exist, it may be split over two output lines, so
						// the next line is appended. For example, "C:\data\db2.md" plus "f" gives
						// "C:\data\db2.mdf", and the type then comes from two lines further on.
						String newPath = line.trim() + resp.get(i + 1).trim();
						f = new File(newPath);
						if (f.exists()) {
							LogicFile lf = new LogicFile();
							lf.path = f.getAbsolutePath();
							lf.name = resp.get(i - 1).trim();
							lf.type = resp.get(i + 2).trim();
							bakFileLogicFiles.add(lf);
							notifyProgress(this.dbName+" 分析备份文件得到其数据文件:"+lf.name+"=>"+lf.path);
						}
					}
				}
			}
		} catch (IOException e) {
			notifyException(this.dbName+" 读取备份文件IO异常.", e);
			e.printStackTrace();
		} catch (InterruptedException e) {
			notifyException(this.dbName+" 读取备份文件命令执行异常.", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置数据库离线
	 * sqlcmd -U <dbUser> -P <dbPass> -S <127.0.0.1>
	 * -Q"ALTER DATABASE <dbName> SET OFFLINE WITH ROLLBACK IMMEDIATE"
	 */
	protected void offLineDB(){
		List<String> args = sqlCmdArgs();
		args.add("-Q");
		// WITH ROLLBACK IMMEDIATE rolls back open transactions so the state change does not wait
		// for other sessions.
		args.add("ALTER DATABASE " + quoteName(dbName)
				+ " SET OFFLINE WITH ROLLBACK IMMEDIATE");
		String cmd = joinArgs(args);

		try {
			notifyProgress(this.dbName+" 设置数据库离线开始:"+hidePass(cmd));
			Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				System.out.println(line);
				notifyProgress(this.dbName+" 设置数据库离线进行中:"+line);
				line = br.readLine();
			}
			process.waitFor();
			notifyProgress(this.dbName+" 设置数据库离线完毕");

			br.close();

		} catch (IOException e) {
			// IO and interrupt failures are reported here and not rethrown, so `restore` goes on
			// to the RESTORE step even when this command failed.
			notifyException(this.dbName+" 设置数据库离线IO异常.", e);
			e.printStackTrace();

		} catch (InterruptedException e) {
			notifyException(this.dbName+" 设置数据库离线命令执行异常.", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除数据库及其数据文件
	 * sqlcmd -U <dbUser> -P <dbPass> -S <127.0.0.1>
	 * -Q"drop DATABASE [<dbName>]"
	 */
	protected void removeDBAndFile() {
		List<String> args = sqlCmdArgs();
		args.add("-Q");
		// Square-bracket quoting keeps database names with spaces or brackets valid.
		args.add("drop DATABASE " + quoteName(dbName));
		String cmd = joinArgs(args);

		try {
			notifyProgress(this.dbName+" 删除数据库开始:"+hidePass(cmd));
			Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				System.out.println(line);
				notifyProgress(this.dbName+" 删除数据库进行中:"+line);
				line = br.readLine();
			}
			process.waitFor();

			notifyProgress(this.dbName+" 删除数据库完毕");

			br.close();
		} catch (IOException e) {
			notifyException(this.dbName+" 删除数据库IO异常.", e);
			e.printStackTrace();
		} catch (InterruptedException e) {
			notifyException(this.dbName+" 删除数据库命令执行异常.", e);
			e.printStackTrace();
		} finally {
			// The file deletion sits in `finally`, so it runs even when the DROP command failed.
			// It applies only to a database this class created.
			int i = 0;
			notifyProgress(this.dbName+" 删除数据库对应的数据文件");
			for (LogicFile lf : bakFileLogicFiles) {
				if (createNewDb) {
					File dbFile = new File(newDbFilePath + File.separator + this.dbName
							+ "_file_" + i);
					if (dbFile.exists()) {
						boolean deleted = dbFile.delete();
						notifyProgress(this.dbName+" 删除数据库对应的数据文件:" + dbFile.getAbsolutePath()
								+ ",成功=" + deleted);
					}
				}
				i++;
			}
		}
	}
	
	/**
	 * 设置数据库上线
	 * sqlcmd -U <dbUser> -P <dbPass> -S <127.0.0.1>
	 * -Q"ALTER DATABASE <dbName> SET ONLINE WITH ROLLBACK IMMEDIATE"
	 */
	protected void onlineDB(){
		List<String> args = sqlCmdArgs();
		args.add("-Q");
		args.add("ALTER DATABASE " + quoteName(dbName)
				+ " SET ONLINE WITH ROLLBACK IMMEDIATE");
		String cmd = joinArgs(args);

		try {
			notifyProgress(this.dbName+" 设置数据库上线开始:"+hidePass(cmd));
			Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				System.out.println(line);
				notifyProgress(this.dbName+" 设置数据库上线进行中:"+line);
				line = br.readLine();
			}
			process.waitFor();
			notifyProgress(this.dbName+" 设置数据库上线完毕");

			br.close();

		} catch (IOException e) {
			notifyException(this.dbName+" 设置数据库上线IO异常.", e);
			e.printStackTrace();

		} catch (InterruptedException e) {
			notifyException(this.dbName+" 设置数据库上线命令执行异常.", e);
			e.printStackTrace();
		}
	}

	/**
	 * Restore database, if an output line from sqlCmd contains "RESTORE DATABASE"
	 * and "成功", means the restore was successed.
	 * 
	 * sqlcmd -U <dbUser> -P <dbPass> -S
	 * <127.0.0.1> -Q"RESTORE DATABASE <dbName> FROM DISK = N'<bakFile>' WITH
	 * FILE = 1,
	 * MOVE N'<logical file name>' TO N'<target file>', (replacing all
	 * logical files) NOUNLOAD, REPLACE, STATS = 10"
	 */
	protected void restore() {
		try {
			// `offLineDB` handles its own checked exceptions, so this catch only sees unchecked
			// ones; in that case the database is put back online and no restore is attempted.
			offLineDB();
		} catch (Exception e) {
			e.printStackTrace();
			notifyException(this.dbName+" 设置数据库离线发生异常,恢复失败.", e);
			onlineDB();
			return;
		}
		String query = "RESTORE DATABASE " + quoteName(dbName)
				+ " FROM  DISK = N'" + quoteText(bakFile) + "' WITH  FILE = 1 ,";
		int i = 0;
		for (LogicFile lf : bakFileLogicFiles) {
			// A new database moves each file to the `_file_<i>` names `createNewDb` used.
			// Otherwise the target is the original path plus "_<dbName>_<i>", e.g. C:\data\db2.mdf
			// becomes C:\data\db2.mdf_db_3_0.
			if (createNewDb) {
				query += "MOVE N'" + quoteText(lf.name) + "' TO N'" + quoteText(newDbFilePath + File.separator
						+ dbName + "_file_" + i) + "',";
			} else {
				query += "MOVE N'" + quoteText(lf.name) + "' TO N'" + quoteText(lf.path + "_"
						+ dbName + "_" + i) + "',";
			}
			i++;
		}
		// Every MOVE clause ends in a comma, which this tail completes. REPLACE overwrites the
		// existing database, and STATS = 10 prints progress every ten percent.
		query += "NOUNLOAD, REPLACE, STATS = 10 ";
		List<String> args = sqlCmdArgs();
		args.add("-Q");
		args.add(query);
		String cmd = joinArgs(args);

		boolean success = false;
		try {
			notifyProgress(this.dbName+" 恢复开始:"+hidePass(cmd));
			Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				// Success is inferred from the message text alone. The check needs a line carrying
				// both "RESTORE DATABASE" and the success word, so it depends on the server's
				// message language and the GBK decoding.
				if (line.contains("RESTORE DATABASE")
						&& line.contains("成功")) {
					success = true;
				}
				System.out.println(line);
				notifyProgress(this.dbName+" 恢复进行中:"+line);
				line = br.readLine();
			}
			process.waitFor();
			notifyProgress(this.dbName+" 恢复完毕");

			br.close();

		} catch (IOException e) {
			notifyException(this.dbName+" 恢复IO异常.", e);
			e.printStackTrace();
			return;
		} catch (InterruptedException e) {
			notifyException(this.dbName+" 恢复命令执行异常.", e);
			e.printStackTrace();
			return;
		} finally {
			// This also runs when an exception returns early, with `success` still false. A
			// created database is then dropped with its files, while an existing one is put back
			// online.
			if (success || !createNewDb) {
				onlineDB();
			} else {
				removeDBAndFile();
			}
		}
		// Reached only when no exception occurred.
		if (success) {
			notifyOver(this.dbName+" 恢复成功");
		} else {
			notifyOver(this.dbName+" 恢复失败");
		}
	}

	/**
	 * `name` is the logical name from the backup, `path` the absolute local path found for it, and
	 * `type` the output line that follows it.
	 */
	class LogicFile {
		String path;
		String name;
		String type;
	}

	public static void main(String[] args) {
		// A null directory means no database is created and the restore goes over the existing
		// database.
		Restore restorer = new Restore("sa", "1", "db_3",
				"d:\\db2_bak.bak", null);
		restorer.actionPerformed();
	}

}
