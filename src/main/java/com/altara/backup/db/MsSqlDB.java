/*
 * Lists SQL Server database names by running the command-line client named in SystemConstants with
 * a query on sysdatabases and reading its output as GBK. The command is built as an argument array
 * for execution and as a display string with the password masked. Any output line reporting an
 * error aborts with an Exception carrying that line.
 */
package com.altara.backup.db;

import com.altara.backup.constant.SystemConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MsSqlDB {

	/**
	 * 通过执行命令，实时读取数据库名称. 此处的实现是简单的，当发生异常时，将异常返回给调用者.
	 * 
	 * @throws Exception
	 */
	public static List<String> getAllDatabases(String user, String pass)
			throws Exception {
		List<String> resp = new ArrayList<String>();
		final String key = "sample_example_key";
		List<String> cmd = new ArrayList<String>();
		String shownCmd = SystemConstants.SqlCmdName;
		cmd.add(SystemConstants.SqlCmdName);
		// Both empty selects -E, the client's integrated Windows login; otherwise the user and
		// password go through -U and -P.
		if (user.length() == 0 && pass.length() == 0) {
			cmd.add("-E");
			shownCmd += " -E";
		} else {
			cmd.add("-U");
			cmd.add(user);
			cmd.add("-P");
			cmd.add(pass);
			shownCmd += " -U " + user;
			shownCmd += " -P ******";
		}
		// Aliasing the column to key makes the header line equal key, so the parser can recognise
		// and skip it.
		String query = "select name as " + key + " from sysdatabases";
		cmd.add("-Q");
		cmd.add(query);
		shownCmd += " -Q\"" + query + "\"";

		// 输出命令时隐藏密码
		System.out.println("cmd=" + shownCmd);
		try {
			Process process = Runtime.getRuntime().exec(
					cmd.toArray(new String[cmd.size()]));
			BufferedReader br = new BufferedReader(new InputStreamReader(
					process.getInputStream(), "GBK"));
			String line = br.readLine();
			while (line != null) {
				line = line.trim();
				if (line.length() > 0) {
					System.out.println("[" + line + "]");
					String newLine = line.toLowerCase();
					// Lowercasing catches English error words in any case. A matching line throws,
					// while the header, the dash rule and parenthesised row-count lines are
					// dropped, and every other non-empty line counts as a name.
					if (newLine.contains("失败") || newLine.contains("error")
							|| newLine.contains("failed")
							|| newLine.contains("错误")) {
						br.close();
						throw new Exception(line);
					}

					// 跳过列名、分隔线和统计行
					if (line.equals(key) || line.startsWith("----")
							|| line.startsWith("（") || line.startsWith("(")
							|| line.contains("失败")) {

					} else {
						resp.add(line);
					}
				}
				line = br.readLine();
			}

			process.waitFor();
			br.close();

		} catch (IOException e) {
			throw e;
		} catch (InterruptedException e) {
			// An interrupt is only printed, and the names read so far are returned.
			e.printStackTrace();
		}

		return resp;
	}

	public static void main(String[] args) throws Exception {
		Process process = Runtime
				.getRuntime()
				.exec("C:\\Program Files\\Microsoft SQL Server\\100\\Tools\\Binn\\SQLCMD.exe -Q\"select name as demo_example_key from sysdatabases\"");
		BufferedReader br = new BufferedReader(new InputStreamReader(
				process.getInputStream(), "GBK"));

		String line = br.readLine();
		while (line != null) {
			System.out.println("===>" + line);
			line = br.readLine();
		}

		process.waitFor();
		process.destroy();
		br.close();
	}
}
