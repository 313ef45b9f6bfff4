package com.bokesoft.myerp.common;

import java.util.ArrayList;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Empty, or the text "undefined" or "null" that a web client sends for a missing value. */
	public static boolean isUndefined(String s) {
		return isBlankOrNull(s) || "undefined".equals(s) || "null".equals(s);
	}

	public static boolean isNumeric(String s) {
		if (isBlankOrNull(s)) {
			return false;
		}
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Splits on the literal separator; empty parts are kept. */
	public static String[] split(String s, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int from = 0, i;
		while ((i = s.indexOf(separator, from)) >= 0) {
			parts.add(s.substring(from, i));
			from = i + separator.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[parts.size()]);
	}
}
