package com.bokesoft.myerp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date parsing and formatting with SimpleDateFormat patterns.
 */
public class DateUtil {
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd.HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
			"yyyyMMddHHmmss", "yyyyMMdd" };

	/** Parses the text with the first pattern that reads all of it; null when none does. */
	public static Date getDate(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		s = s.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date d = f.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Formats a date (or a text that reads as one) with the pattern. A text that reads as no date
	 * is read with the pattern itself and formatted back.
	 */
	public static String format(Object value, String pattern) {
		if (value == null) {
			return "";
		}
		Date d;
		if (value instanceof Date) {
			d = (Date) value;
		} else if (value instanceof Calendar) {
			d = ((Calendar) value).getTime();
		} else {
			d = getDate(value.toString());
			if (d == null) {
				try {
					d = new SimpleDateFormat(pattern).parse(value.toString());
				} catch (ParseException e) {
					return value.toString();
				}
			}
		}
		return new SimpleDateFormat(pattern).format(d);
	}

	public static Date getCurrDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date getCurrTime() {
		return new Date();
	}

	public static String getCurrTimeStr(String pattern) {
		return format(getCurrTime(), pattern);
	}
}
