/*
 * Each converter treats null as 0, false or the empty string, and reads numbers and booleans
 * directly. Anything else is parsed from its trimmed text.
 */
package com.bokesoft.myerp.common.datatype;

/** Loose conversions of values as they come from rowsets, requests and formulas. */
public class VarUtil {
	public static int toInt(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		}
		String s = o.toString().trim();
		// Text goes through double and is truncated toward zero: "12.9" gives 12 and "-3.7" gives
		// -3. Non-numeric text throws NumberFormatException.
		return s.length() == 0 ? 0 : (int) Double.parseDouble(s);
	}

	public static double toDouble(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o) ? 1 : 0;
		}
		String s = o.toString().trim();
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	public static boolean toBoolean(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue() != 0;
		}
		String s = o.toString().trim();
		// True only for "true" in any case, or for digit-and-dot text that parses nonzero: "1" and
		// "0.5" are true, while "yes" and "0" are false.
		return "true".equalsIgnoreCase(s) || (s.matches("-?[0-9.]+") && Double.parseDouble(s) != 0);
	}

	public static String toString(Object o) {
		return o == null ? "" : o.toString();
	}
}
