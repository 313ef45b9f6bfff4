/*
 * Column names are upper-cased and sorted once as an index order, then reused for every row: each
 * non-null value is formatted to text, escaped, and appended as an attribute.
 */
package com.bokesoft.myerp.common.rowset;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Writes the visible rows of a rowset as {@code <rs:data><z:row COL="v" .../>...</rs:data>}: one
 * attribute per non-null value, named by the upper-case column name, in name order.
 */
public class RowSet2XML {

	public String BKRowSet2XML(BKRowSet rst) {
		int n = rst.getColumnCount();
		String[] names = new String[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			names[i] = rst.getColumnName(i + 1).toUpperCase();
			order[i] = i;
		}
		// Sorting indices rather than names keeps each name paired with its value slot in
		// valuesAt.
		Arrays.sort(order, Comparator.comparing(i -> names[i])); // stable: duplicates keep column order
		StringBuilder b = new StringBuilder("<rs:data>");
		for (int r = 0; r < rst.bkSize(); r++) {
			Object[] v = rst.valuesAt(r);
			b.append("<z:row");
			for (int i : order) {
				// A null adds no attribute, so an all-null row gives "<z:row/>".
				if (v[i] != null) {
					b.append(' ').append(names[i]).append("=\"");
					escape(b, format(v[i]));
					b.append('"');
				}
			}
			b.append("/>");
		}
		return b.append("</rs:data>").toString();
	}

	private static String format(Object v) {
		// Timestamp and Time extend Date, so they must be tested before the date-only branch.
		if (v instanceof Timestamp || v instanceof Time) {
			return v.toString();
		}
		if (v instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
		}
		// Going through toString keeps the short decimal, so 1.10 gives "1.1" and 1e20 gives
		// digits; NaN and Infinity fall through to toString.
		if ((v instanceof Double || v instanceof Float) && Double.isFinite(((Number) v).doubleValue())) {
			v = new BigDecimal(v.toString());
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).stripTrailingZeros().toPlainString();
		}
		if (v instanceof byte[]) {
			StringBuilder hex = new StringBuilder();
			for (byte x : (byte[]) v) {
				// Negative bytes print as two digits, e.g. -1 gives "FF".
				hex.append(String.format("%02X", x));
			}
			return hex.toString();
		}
		return v.toString();
	}

	private static void escape(StringBuilder b, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
	}
}
