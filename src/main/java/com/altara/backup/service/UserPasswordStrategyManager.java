/*
 * Keeps the password strategy loaded from `DB` and applies it: `checkPassword` validates new
 * passwords, and an in-memory per-user failure count limits logons. `logonFailed` records a
 * failure, `wasLimitToLogon` tests the limit and `logonSuccessed` clears the record. Counts reset
 * when the calendar day changes.
 */
package com.altara.backup.service;

import com.altara.backup.db.DB;
import com.altara.backup.entity.PwdStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * User Password Strategy Manager
 */
public class UserPasswordStrategyManager {

	/**
	 * Declared before `instance`, so its null initializer runs first and the constructor's
	 * assignment is kept. Static `checkPassword` depends on that constructor having run.
	 */
	private static PwdStrategy strategy = null;

	private static UserPasswordStrategyManager instance = new UserPasswordStrategyManager();

	class FailInfo {
		Date lastFailTime;
		int failTimes = 1;

		public FailInfo() {
			this.lastFailTime = new Date();
		}
	}
	private Map<String, FailInfo> failInfoMap = new HashMap<String, FailInfo>();

	/**
	 * Failures are grouped by day by comparing these yyyyMMdd strings.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	private UserPasswordStrategyManager() {
		strategy = DB.getPwdStrategy();
		// When no strategy is stored, a default `PwdStrategy` is created and saved at once.
		if (strategy == null) {
			strategy = new PwdStrategy();
			DB.savePwdStrategy(strategy);
		}
	}

	public static UserPasswordStrategyManager getInstance() {
		return instance;
	}

	public void setPasswordStrategy(PwdStrategy stg) {
		DB.savePwdStrategy(stg);
		strategy = stg;
	}

	/**
	 * Returns null when valid, otherwise a message. Any non-digit counts as the letter part, so
	 * "abc123" and "!!!!11" both pass the mix test if long enough.
	 */
	public static String checkPassword(String pass) {
		if (pass == null || pass.length() < strategy.getMinLength()) {
			return "密码长度不足，最小长度:" + strategy.getMinLength();
		}
		boolean includeNum = false;
		boolean includeChar = false;
		char c;
		for (int i = 0; i < pass.length(); i++) {
			c = pass.charAt(i);

			if (c >= '0' && c <= '9') {
				includeNum = true;
			} else {
				includeChar = true;
			}
			if (includeNum && includeChar) {
				break;
			}
		}
		if (!includeNum || !includeChar) {
			return "密码必须同时包含数字和字母";
		}
		return null;
	}

	public void logonSuccessed(String userName) {
		failInfoMap.remove(userName);
	}

	/**
	 * @return int[]{Already Fail Times, been alowed to try}
	 */
	public int[] logonFailed(String userName) {
		// With limit 5, a first failure returns {1,4}, a second on the same day {2,3}, and a
		// failure on a later day restarts at {1,4}.
		int limit = strategy.getFailLimit();
		if (failInfoMap.containsKey(userName)) {
			// 已经失败过，判断是否为同一天
			FailInfo fi = failInfoMap.get(userName);
			Date oldTime = fi.lastFailTime;
			Date newTime = new Date();
			fi.lastFailTime = newTime;
			if (sdf.format(oldTime).equals(sdf.format(newTime))) {
				fi.failTimes++;
			} else {
				fi.failTimes = 1;
			}
			return new int[]{fi.failTimes, limit - fi.failTimes};
		} else {
			failInfoMap.put(userName, new FailInfo());
			return new int[]{1, limit - 1};
		}
	}

	public boolean wasLimitToLogon(String userName) {
		if (!failInfoMap.containsKey(userName)) {
			return false;
		}
		FailInfo fi = failInfoMap.get(userName);
		Date oldTime = fi.lastFailTime;

		// A record from an earlier day is discarded, so the limit applies per calendar day.
		if(!sdf.format(oldTime).equals(sdf.format(new Date()))){
			failInfoMap.remove(userName);
			return false;
		}
		
		int limit = strategy.getFailLimit();
		if (fi.failTimes >= limit) {
			return true;
		}
		return false;
	}

	public static void main(String[] args) {
		String s = "0123456789";
		for(int i=0;i<s.length();i++){
			System.out.println((int)s.charAt(i));
		}
	}

}
