/*
 * Holds role and right names as string constants, plus the user currently logged on.
 */
package com.altara.backup.service;

import com.altara.backup.entity.User;

public class SystemConstants {

	public final static String ROLE_SECURITY_AUDITOR = "ROLE_SECURITY_AUDITOR";

	public final static String ROLE_SECURITY_MANAGER = "ROLE_SECURITY_MANAGER";

	public final static String ROLE_SYSTEM_MANAGER = "ROLE_SYSTEM_MANAGER";

	public final static String RIGHT_LOG_MANAGE = "RIGHT_LOG_MANAGE";

	public final static String RIGHT_USER_MANAGE = "RIGHT_USER_MANAGE";

	public final static String RIGHT_CONFIG_MANAGE = "RIGHT_CONFIG_MANAGE";

	public final static String RIGHT_BACKUP_MANAGE = "RIGHT_BACKUP_MANAGE";

	public final static String RIGHT_RESTORE_RUN = "RIGHT_RESTORE_RUN";

	public final static String RIGHT_PROFILE = "RIGHT_PROFILE";

	/**
	 * Static and mutable with no locking; any code can read or replace it.
	 */
	public static User logonUser;
}
