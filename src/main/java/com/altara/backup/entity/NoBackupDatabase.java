/*
 * Plain holder of a single database name string.
 */
package com.altara.backup.entity;

public class NoBackupDatabase {
	private String dbname;

}
