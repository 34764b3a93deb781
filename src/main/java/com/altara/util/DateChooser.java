/*
 * A seven-column text field. getDate parses yyyy-MM-dd strictly and returns the start of that day
 * for a begin field or its last millisecond for an end field. Blank or unparsable text gives null.
 */
package com.altara.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

/**
 * 日期输入框,格式为 yyyy-MM-dd. 作为时间段的开始时取当日 00:00:00.000,作为结束时取当日 23:59:59.999.
 */
@SuppressWarnings("serial")
public class DateChooser extends JTextField {

	public static enum TimeType {
		begin, end
	}

	private final TimeType timeType;

	public DateChooser(TimeType timeType) {
		super(7);
		this.timeType = timeType;
		setToolTipText("日期格式:yyyy-MM-dd,不填则不限");
	}

	/**
	 * 返回所选日期;没有填写或不是 yyyy-MM-dd 格式时返回 null.
	 */
	public Date getDate() {
		String text = getText().trim();
		if (text.length() == 0) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects a day that does not exist, such as the 30th of February, instead
		// of rolling it over.
		sdf.setLenient(false);
		Date day;
		try {
			day = sdf.parse(text);
		} catch (ParseException e) {
			return null;
		}
		if (timeType == TimeType.begin) {
			return day;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		// Adding one day and then stepping back one millisecond turns a day's 00:00:00.000 into
		// 23:59:59.999, in the default time zone.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MILLISECOND, -1);
		return c.getTime();
	}
}
