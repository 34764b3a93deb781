/*
 * Eager singleton with two logging paths. The sysLog overloads build a SysLog, defaulting the type
 * to operate, and store it through DB.addSysLog, while debug, info and error go to the Nutz log
 * for the given class.
 */
package com.altara.backup.service;

import com.altara.backup.db.DB;
import com.altara.backup.entity.SysLog;
import com.altara.backup.entity.SysLog.LogType;

import java.util.Date;

import org.nutz.log.Logs;

public class LogManager {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static LogManager instance = new LogManager();

	public static LogManager getInstance() {
		return instance;
	}

	private LogManager() {
	}

	public void sysLog(String name, Date startTime, String user, String info) {
		sysLog(new SysLog(LogType.operate, name, startTime, user, info));
	}

	public void sysLog(LogType type, String name, Date startTime, String user,
			String info) {
		sysLog(new SysLog(type, name, startTime, user, info));
	}

	public void sysLog(SysLog log) {
		DB.addSysLog(log);
	}

	public void debug(Class<?> cls, Object message) {
		Logs.getLog(cls).debug(message);
	}

	public void info(Class<?> cls, Object message) {
		Logs.getLog(cls).info(message);
	}

	public void error(Class<?> cls, Object message, Throwable t) {
		Logs.getLog(cls).error(message, t);
	}
}
