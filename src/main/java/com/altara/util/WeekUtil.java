/*
 * Converts between Chinese weekday characters and day numbers 1 to 7, with Sunday as 1, one
 * character at a time, keeping commas.
 */
package com.altara.util;

public class WeekUtil {
	public static final String[] week_day_ch = { "日", "一", "二", "三", "四", "五", "六" };

	public static final int[] week_day_num = { 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * Returns -1 for any unmatched input, so the string conversion writes "-1" there.
	 */
	public static int oneChToNum(String ch) {
		for (int i = 0; i < week_day_ch.length; i++) {
			if (week_day_ch[i].equals(ch)) {
				return week_day_num[i];
			}
		}
		return -1;
	}

	/**
	 * Works per character, so "日,三" becomes "1,4".
	 */
	public static String chStringToNumString(String chs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chs.length(); i++) {
			String s = chs.charAt(i) + "";
			if (s.equals(",") == true) {
				sb.append(",");
			} else {
				int num = WeekUtil.oneChToNum(s);
				sb.append(num);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike oneChToNum, an unmatched input comes back unchanged.
	 */
	public static String oneNumToCh(String num) {
		for (int i = 0; i < week_day_num.length; i++) {
			if ((week_day_num[i] + "").equals(num)) {
				return week_day_ch[i];
			}
		}
		return num;
	}

	/**
	 * Reads single digits, so "7,1,3" yields "六,日,二" and a two-digit number would be split.
	 */
	public static String numStringToChString(String nums) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nums.length(); i++) {
			String s = nums.charAt(i) + "";
			if (s.equals(",") == true) {
				sb.append(",");
			} else {
				String ch = WeekUtil.oneNumToCh(s);
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		String aa = "7,1,3";
		System.out.println(WeekUtil.numStringToChString(aa));
		String bb = "日,一,二,三,四,五,六,日";
		System.out.println(WeekUtil.chStringToNumString(bb));
	}
}
