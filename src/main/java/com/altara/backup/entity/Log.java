/*
 * Plain holder of a log entry's id, type, time and text.
 */
package com.altara.backup.entity;

import java.util.Date;

public class Log {
	private int id;

	private String type;

	private Date time;

	private String info;
}
