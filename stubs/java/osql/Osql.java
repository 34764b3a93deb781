/*
 * Stand-in for Microsoft SQL Server's command-line tool (OSQL.exe), which cannot be had here.
 * stubs/OSQL.exe runs this class. It does the real work on real files for the statements that
 * the program sends: listing, creating, dropping, taking offline and online, backing up and
 * restoring databases. Each database is a set of files, kept in a catalog.
 *
 * Settings (environment variables):
 *   OSQL_SA_PASSWORD  password of the login sa (default: sa123456)
 *   OSQL_DATA         folder of the catalog (default: osql-data under the working directory)
 * Output is GBK-encoded, in the Chinese wording of the real tool.
 */
package osql;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Osql {

	/** One file of a database: logical name, physical path, type D (data) or L (log). */
	static class DbFile {
		String logical;
		String physical;
		String type;

		DbFile(String logical, String physical, String type) {
			this.logical = logical;
			this.physical = physical;
			this.type = type;
		}
	}

	static class Database {
		boolean online = true;
		List<DbFile> files = new ArrayList<DbFile>();
	}

	/** An error the real tool reports as a "Msg" line; the process then ends with code 1. */
	static class SqlError extends Exception {
		SqlError(int number, String text) {
			super("Msg " + number + ", 级别 16, 状态 1, 第 1 行: " + text);
		}
	}

	private static final String NAME = "(\\[(?:[^\\]]|\\]\\])*\\]|[^\\s\\[\\],()]+)";
	private static final String TEXT = "N?'((?:[^']|'')*)'";
	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final Pattern SELECT = Pattern.compile("select\\s+name\\s+as\\s+(\\S+)\\s+from\\s+sysdatabases", FLAGS);
	private static final Pattern CREATE = Pattern.compile("create\\s+database\\s+" + NAME + "\\s+on\\s+primary\\s*\\((.*?)\\)\\s*log\\s+on\\s*\\((.*?)\\)", FLAGS);
	private static final Pattern FILE_NAME = Pattern.compile("(?<!file)name\\s*=\\s*(?:" + TEXT + "|" + NAME + ")", FLAGS);
	private static final Pattern FILE_PATH = Pattern.compile("filename\\s*=\\s*" + TEXT, FLAGS);
	private static final Pattern BACKUP = Pattern.compile("backup\\s+database\\s+" + NAME + "\\s+to\\s+disk\\s*=\\s*" + TEXT + ".*", FLAGS);
	private static final Pattern FILELIST = Pattern.compile("restore\\s+filelistonly\\s+from\\s+disk\\s*=\\s*" + TEXT, FLAGS);
	private static final Pattern RESTORE = Pattern.compile("restore\\s+database\\s+" + NAME + "\\s+from\\s+disk\\s*=\\s*" + TEXT + "(.*)", FLAGS);
	private static final Pattern MOVE = Pattern.compile("move\\s+" + TEXT + "\\s+to\\s+" + TEXT, FLAGS);
	private static final Pattern ALTER = Pattern.compile("alter\\s+database\\s+" + NAME + "\\s+set\\s+(offline|online)\\b.*", FLAGS);
	private static final Pattern DROP = Pattern.compile("drop\\s+database\\s+" + NAME, FLAGS);
	private static final byte[] MAGIC = "OSQLBAK1".getBytes(StandardCharsets.US_ASCII);

	private final PrintStream out;
	private final File catalogFile;
	private final Map<String, Database> catalog = new LinkedHashMap<String, Database>();

	Osql(PrintStream out, File dataDir) {
		this.out = out;
		this.catalogFile = new File(dataDir, "catalog.tsv");
	}

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, "GBK");
		String data = System.getenv("OSQL_DATA");
		String password = System.getenv("OSQL_SA_PASSWORD");
		Osql osql = new Osql(out, new File(data == null ? "osql-data" : data));
		System.exit(osql.run(joinQuoted(args), password == null ? "sa123456" : password));
	}

	/**
	 * Joins the words of a quoted argument back into one and drops the quotes, as the Windows
	 * command line does: Runtime.exec(String) cuts -Q"BACKUP DATABASE ..." into words.
	 */
	static List<String> joinQuoted(String[] args) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			while (quotes(arg) % 2 == 1 && i + 1 < args.length) {
				arg += " " + args[++i];
			}
			result.add(arg.replace("\"", ""));
		}
		return result;
	}

	private static int quotes(String s) {
		return s.length() - s.replace("\"", "").length();
	}

	int run(List<String> args, String saPassword) {
		String user = null, pass = null, query = null;
		boolean trusted = false;
		for (int i = 0; i < args.size(); i++) {
			String arg = args.get(i);
			if (arg.equals("-E")) {
				trusted = true;
			} else if (arg.startsWith("-Q") && arg.length() > 2) {
				query = arg.substring(2);
			} else if ((arg.equals("-U") || arg.equals("-P") || arg.equals("-S") || arg.equals("-Q"))
					&& i + 1 < args.size()) {
				// The value after -S is consumed but never used, so every run works on the one
				// local catalog. The real tool connects to the server named by -S.
				String value = args.get(++i);
				if (arg.equals("-U")) {
					user = value;
				} else if (arg.equals("-P")) {
					pass = value;
				} else if (arg.equals("-Q")) {
					query = value;
				}
			} else {
				out.println("OSQL: 未知的参数 '" + arg + "'");
				return 1;
			}
		}
		// Only the login sa with the configured password passes, and -E passes with no check at
		// all. The real tool has the server authenticate the login.
		if (!trusted && !("sa".equalsIgnoreCase(user) && saPassword.equals(pass))) {
			out.println("Msg 18456, 级别 14, 状态 1: 用户 '" + user + "' 登录失败。");
			return 1;
		}
		if (query == null) {
			out.println("OSQL: 缺少 -Q 查询");
			return 1;
		}
		try {
			load();
			execute(query.trim());
			return 0;
		} catch (SqlError e) {
			out.println(e.getMessage());
			return 1;
		} catch (IOException e) {
			out.println("Msg 5120, 级别 16, 状态 1: 错误: " + e);
			return 1;
		}
	}

	private void execute(String query) throws SqlError, IOException {
		Matcher m;
		if ((m = SELECT.matcher(query)).matches()) {
			out.println(" " + m.group(1));
			out.println(" " + "-".repeat(m.group(1).length()));
			for (String name : catalog.keySet()) {
				out.println(" " + name);
			}
			out.println();
			out.println("(" + catalog.size() + " 行受影响)");
		} else if ((m = CREATE.matcher(query)).matches()) {
			create(unquoteName(m.group(1)), m.group(2), m.group(3));
		} else if ((m = BACKUP.matcher(query)).matches()) {
			backup(unquoteName(m.group(1)), unquoteText(m.group(2)));
		} else if ((m = FILELIST.matcher(query)).matches()) {
			List<DbFile> files = readBackup(unquoteText(m.group(1)), null);
			out.println("LogicalName PhysicalName Type");
			out.println("-----------");
			for (DbFile f : files) {
				out.println(f.logical);
				out.println(f.physical);
				out.println(f.type);
			}
			out.println();
			out.println("(" + files.size() + " 行受影响)");
		} else if ((m = RESTORE.matcher(query)).matches()) {
			restore(unquoteName(m.group(1)), unquoteText(m.group(2)), m.group(3));
		} else if ((m = ALTER.matcher(query)).matches()) {
			existing(unquoteName(m.group(1))).online = m.group(2).equalsIgnoreCase("online");
			save();
		} else if ((m = DROP.matcher(query)).matches()) {
			String name = unquoteName(m.group(1));
			if (!catalog.containsKey(name)) {
				throw new SqlError(3701, "无法对 数据库 '" + name + "' 执行 删除，因为它不存在，或者您没有所需的权限。");
			}
			for (DbFile f : catalog.remove(name).files) {
				new File(f.physical).delete();
			}
			save();
		} else {
			// Any statement outside the patterns above is reported as a syntax error. The real
			// tool hands any statement to the server to run.
			throw new SqlError(102, "'" + query + "' 附近有语法错误。");
		}
	}

	private void create(String name, String dataSpec, String logSpec) throws SqlError, IOException {
		if (catalog.containsKey(name)) {
			throw new SqlError(1801, "数据库 '" + name + "' 已存在。请选择其他数据库名称。");
		}
		Database db = new Database();
		db.files.add(fileSpec(dataSpec, "D"));
		db.files.add(fileSpec(logSpec, "L"));
		for (DbFile f : db.files) {
			// The new database's files are written empty, whereas SQL Server creates formatted
			// data and log files.
			writeFile(f.physical, new byte[0]);
		}
		catalog.put(name, db);
		save();
	}

	private DbFile fileSpec(String spec, String type) throws SqlError {
		Matcher n = FILE_NAME.matcher(spec);
		Matcher p = FILE_PATH.matcher(spec);
		if (!n.find() || !p.find()) {
			throw new SqlError(102, "'" + spec + "' 附近有语法错误。");
		}
		String logical = n.group(1) != null ? unquoteText(n.group(1)) : unquoteName(n.group(2));
		return new DbFile(logical, unquoteText(p.group(1)), type);
	}

	private void backup(String name, String bakFile) throws SqlError {
		Database db = existing(name);
		if (!db.online) {
			throw new SqlError(942, "数据库 '" + name + "' 无法打开，因为它已脱机。");
		}
		long bytes = 0;
		// The backup uses this class's own layout: the magic bytes, a file count, then for each
		// file three UTF strings, a length and the bytes. That is not the format SQL Server
		// writes, so real backups and these files cannot be read by the other tool.
		try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(bakFile))) {
			dos.write(MAGIC);
			dos.writeInt(db.files.size());
			for (DbFile f : db.files) {
				byte[] content = Files.readAllBytes(new File(f.physical).toPath());
				dos.writeUTF(f.logical);
				dos.writeUTF(f.physical);
				dos.writeUTF(f.type);
				dos.writeInt(content.length);
				dos.write(content);
				bytes += content.length;
				printFileProcessed(name, f, content.length);
			}
		} catch (IOException e) {
			new File(bakFile).delete();
			out.println("Msg 3201, 级别 16, 状态 1: 无法打开备份设备 '" + bakFile + "'。操作系统错误: " + e.getMessage());
			throw new SqlError(3013, "BACKUP DATABASE 正在异常终止。");
		}
		// The elapsed time printed is always 0.010 seconds instead of a measured time.
		out.println("BACKUP DATABASE 成功地处理了 " + pages(bytes) + " 页，花费 0.010 秒。");
	}

	/** Reads the file list of a backup; where contents is not null, the files' contents too. */
	private List<DbFile> readBackup(String bakFile, List<byte[]> contents) throws SqlError {
		List<DbFile> files = new ArrayList<DbFile>();
		try (DataInputStream dis = new DataInputStream(new FileInputStream(bakFile))) {
			byte[] magic = new byte[MAGIC.length];
			dis.readFully(magic);
			if (!java.util.Arrays.equals(magic, MAGIC)) {
				throw new IOException("不是有效的备份文件");
			}
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				files.add(new DbFile(dis.readUTF(), dis.readUTF(), dis.readUTF()));
				byte[] content = new byte[dis.readInt()];
				dis.readFully(content);
				if (contents != null) {
					contents.add(content);
				}
			}
		} catch (IOException e) {
			out.println("Msg 3201, 级别 16, 状态 2: 无法打开备份设备 '" + bakFile + "'。操作系统错误: " + e.getMessage());
			throw new SqlError(3013, "RESTORE 正在异常终止。");
		}
		return files;
	}

	private void restore(String name, String bakFile, String with) throws SqlError, IOException {
		List<byte[]> contents = new ArrayList<byte[]>();
		List<DbFile> files = readBackup(bakFile, contents);
		Map<String, String> moves = new LinkedHashMap<String, String>();
		Matcher m = MOVE.matcher(with);
		while (m.find()) {
			moves.put(unquoteText(m.group(1)), unquoteText(m.group(2)));
		}
		Database db = new Database();
		long bytes = 0;
		for (int i = 0; i < files.size(); i++) {
			DbFile f = files.get(i);
			String target = moves.containsKey(f.logical) ? moves.get(f.logical) : f.physical;
			writeFile(target, contents.get(i));
			db.files.add(new DbFile(f.logical, target, f.type));
			bytes += contents.get(i).length;
			printFileProcessed(name, f, contents.get(i).length);
		}
		catalog.put(name, db);
		save();
		out.println("RESTORE DATABASE 成功地处理了 " + pages(bytes) + " 页，花费 0.010 秒。");
	}

	private Database existing(String name) throws SqlError {
		Database db = catalog.get(name);
		if (db == null) {
			throw new SqlError(911, "数据库 '" + name + "' 不存在。请确保正确地输入了该名称。");
		}
		return db;
	}

	private void printFileProcessed(String name, DbFile f, long bytes) {
		out.println("已为数据库 '" + name + "'，文件 '" + f.logical + "' (位于文件 1 上)处理了 " + pages(bytes) + " 页。");
	}

	private static long pages(long bytes) {
		return (bytes + 8191) / 8192;
	}

	private static void writeFile(String path, byte[] content) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		Files.write(f.toPath(), content);
	}

	private static String unquoteName(String name) {
		if (name.startsWith("[") && name.endsWith("]")) {
			return name.substring(1, name.length() - 1).replace("]]", "]");
		}
		return name;
	}

	private static String unquoteText(String text) {
		return text.replace("''", "'");
	}

	/** Catalog lines: database, ONLINE or OFFLINE, logical name, type, physical file. */
	private void load() throws IOException {
		if (!catalogFile.exists()) {
			return;
		}
		for (String line : Files.readAllLines(catalogFile.toPath(), StandardCharsets.UTF_8)) {
			String[] cols = line.split("\t", 5);
			if (cols.length < 5) {
				continue;
			}
			Database db = catalog.get(cols[0]);
			if (db == null) {
				db = new Database();
				catalog.put(cols[0], db);
			}
			db.online = cols[1].equals("ONLINE");
			db.files.add(new DbFile(cols[2], cols[4], cols[3]));
		}
	}

	private void save() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Database> e : catalog.entrySet()) {
			for (DbFile f : e.getValue().files) {
				sb.append(e.getKey()).append('\t').append(e.getValue().online ? "ONLINE" : "OFFLINE")
						.append('\t').append(f.logical).append('\t').append(f.type).append('\t')
						.append(f.physical).append('\n');
			}
		}
		writeFile(catalogFile.getPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
