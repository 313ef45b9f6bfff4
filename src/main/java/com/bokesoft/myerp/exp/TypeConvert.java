package com.bokesoft.myerp.exp;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/** How formula values turn into numbers, text and booleans. */
public class TypeConvert {
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/** True when the text reads as a number; an empty text counts as one (0) only if allowEmpty. */
	public static boolean canGetDouble(String s, boolean allowEmpty) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		return s.isEmpty() ? allowEmpty : NUMBER.matcher(s).matches();
	}

	static boolean isNull(Object o) {
		return o == null || o == Exp.getNull();
	}

	static double toDouble(Object o) throws ParseException {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o instanceof Boolean) {
			return (Boolean) o ? 1 : 0;
		}
		String s = toStr(o).trim();
		if (!canGetDouble(s, true)) {
			throw new ParseException("not a number: " + s);
		}
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** Whole numbers print without ".0", other doubles in plain notation. */
	static String toStr(Object o) {
		if (isNull(o)) {
			return "";
		}
		if (o instanceof Double && Double.isFinite((Double) o)) {
			return BigDecimal.valueOf((Double) o).stripTrailingZeros().toPlainString();
		}
		return o.toString();
	}

	/** Numbers are true unless 0; text is true if it says true or is a non-zero number. */
	static boolean toBool(Object o) throws ParseException {
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue() != 0;
		}
		String s = toStr(o).trim();
		return s.equalsIgnoreCase("true") || canGetDouble(s, false) && Double.parseDouble(s) != 0;
	}

	private static boolean numeric(Object o) {
		return o instanceof Number || o instanceof Boolean || o instanceof String && canGetDouble((String) o, false);
	}

	/** Compares as numbers when both sides read as numbers, else as text ignoring case. */
	static int compare(Object a, Object b) throws ParseException {
		if (numeric(a) && numeric(b)) {
			double x = toDouble(a), y = toDouble(b);
			return x < y ? -1 : x > y ? 1 : 0;
		}
		return Integer.signum(toStr(a).compareToIgnoreCase(toStr(b)));
	}
}
