/*
 * Serializable holder of a sqlcmd path and a database login.
 */
package com.altara.backup.entity;

import java.io.Serializable;

public class DbInfo implements Serializable {

	private String sqlcmdPath; // sqlcmd.exe的所在路径

	private String dbUser;

	private String dbPassword;
}
