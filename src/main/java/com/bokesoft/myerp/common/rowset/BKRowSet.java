/*
 * Keeps a table in memory as column definitions plus Row objects, and serves it through a filtered
 * view with a 1-based cursor. define and populate set the columns and load rows. Every live row
 * sits in rows, and view holds the subset that passes the current filter, in the same order. Edits
 * go through current(), which marks the row's state. A deletion keeps the row's loaded values in
 * deleted until acceptChanges. bkUpdateBatch and setFilter rebuild view by running a Cond tree,
 * which the inner Filter parses from the filter string, over each row's values.
 */
package com.bokesoft.myerp.common.rowset;

import com.bokesoft.myerp.common.datatype.BKBookmark;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * An in-memory, serializable rowset. Navigation is 1-based over the visible rows (those that pass
 * the filter; deleted rows are gone from view). Each row keeps its state (normal, inserted,
 * updated) and its values as loaded, so that the changes can be written back.
 */
public class BKRowSet implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int ROW_NORMAL = 0, ROW_INSERTED = 1, ROW_UPDATED = 2;

	/**
	 * Matches an optional minus, digits and an optional fraction, with no exponent or '+'. So
	 * "12.50" reads as a number but "1e3" stays text, both when tokenizing filters and in
	 * text-to-number comparisons.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * id is the row's bookmark: it is fixed at creation, so it survives sorting and filtering,
	 * unlike a position.
	 */
	private static final class Row implements Serializable {
		private static final long serialVersionUID = 1L;
		final int id;
		int state;
		Object[] values, original;

		Row(int id, int state, Object[] values) {
			this.id = id;
			this.state = state;
			this.values = values;
			// The clone keeps original apart from later edits to values; an inserted row has no
			// loaded values, so original is null.
			original = state == ROW_INSERTED ? null : values.clone();
		}
	}

	private RowSetMetaDataImpl md = new RowSetMetaDataImpl();
	private String[] names = new String[0];
	private int[] types = new int[0];
	private final ArrayList<Row> rows = new ArrayList<Row>(); // all rows that are not deleted
	private final ArrayList<Row> view = new ArrayList<Row>(); // the rows that pass the filter
	/**
	 * Original values of deleted rows that had been loaded; inserted rows that are deleted never
	 * enter it.
	 */
	private final ArrayList<Object[]> deleted = new ArrayList<Object[]>();
	private String filter;
	private int cursor; // 0 = before the first row, view.size() + 1 = after the last
	private int nextId = 1;

	// ---- columns

	public void setMetaData(RowSetMetaData metaData) {
		try {
			define(metaData);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public ResultSetMetaData getMetaData() {
		return md;
	}

	private void define(ResultSetMetaData src) throws SQLException {
		int n = src.getColumnCount();
		md = new RowSetMetaDataImpl();
		// RowSetMetaDataImpl rejects a column count of zero, so an empty definition leaves the
		// count unset.
		if (n > 0) {
			md.setColumnCount(n);
		}
		names = new String[n];
		types = new int[n];
		for (int i = 1; i <= n; i++) {
			String name = src.getColumnLabel(i);
			// The label is preferred, and the column name is used when the label is null or empty;
			// later lookups by name go through these names.
			names[i - 1] = name == null || name.isEmpty() ? src.getColumnName(i) : name;
			types[i - 1] = src.getColumnType(i);
			md.setColumnName(i, names[i - 1]);
			md.setColumnLabel(i, names[i - 1]);
			md.setColumnType(i, types[i - 1]);
			md.setColumnTypeName(i, src.getColumnTypeName(i));
		}
		// Redefining columns drops the filter and, through close, all rows, so populate always
		// starts from an empty rowset.
		filter = null;
		close();
	}

	/** Takes the columns (by label) and all rows of the result set; every row is normal. */
	public void populate(ResultSet rs) throws SQLException {
		define(rs.getMetaData());
		while (rs.next()) {
			Object[] v = new Object[names.length];
			for (int i = 0; i < v.length; i++) {
				// Binary columns are read as byte[] and CLOBs as String, so the stored values are
				// plain Java objects that no longer depend on the result set.
				switch (types[i]) {
				case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
					v[i] = rs.getBytes(i + 1);
					break;
				case Types.CLOB: case Types.NCLOB:
					v[i] = rs.getString(i + 1);
					break;
				default:
					v[i] = rs.getObject(i + 1);
				}
			}
			Row r = new Row(nextId++, ROW_NORMAL, v);
			rows.add(r);
			view.add(r);
		}
	}

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int col) {
		return names[index(col)];
	}

	public int getColumnType(int col) {
		return types[index(col)];
	}

	public boolean existColumn(String columnName) {
		return find(columnName) >= 0;
	}

	public String getAllColumnName() {
		// ';' is the separator the callers split on
		return String.join(";", names);
	}

	/**
	 * Case-insensitive linear search; with duplicate names the first column wins.
	 */
	private int find(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	private int index(String name) {
		int i = find(name);
		if (i < 0) {
			throw new IllegalArgumentException("Unknown column: " + name);
		}
		return i;
	}

	private int index(int col) {
		if (col < 1 || col > names.length) {
			throw new IllegalArgumentException("Column index out of range: " + col);
		}
		return col - 1;
	}

	// ---- navigation

	public int bkSize() {
		return view.size();
	}

	/**
	 * On an empty view this sets the cursor to 1 and returns false; getRow still reports 0.
	 */
	public boolean bkFirst() {
		cursor = 1;
		return !view.isEmpty();
	}

	public void bkBeforeFirst() {
		cursor = 0;
	}

	/**
	 * The cursor stops at view.size() + 1, so calling again after the end stays there. With 3
	 * rows: 3 goes to 4 and returns false; a further call stays at 4.
	 */
	public boolean bkNext() {
		if (cursor <= view.size()) {
			cursor++;
		}
		return cursor <= view.size();
	}

	public void bkAbsolute(int row) {
		// Out-of-range rows are clamped. With 3 rows, 10 gives 4 (after last) and -2 gives 0
		// (before first).
		cursor = row < 1 ? 0 : Math.min(row, view.size() + 1);
	}

	public boolean bkIsBeforeFirst() {
		return cursor == 0;
	}

	public boolean bkIsFirst() {
		return cursor == 1 && !view.isEmpty();
	}

	public boolean bkIsLast() {
		// cursor > 0 keeps an empty view, where size and cursor are both 0, from counting as
		// "last".
		return cursor == view.size() && cursor > 0;
	}

	public boolean bkIsAfterLast() {
		return cursor > view.size();
	}

	public int getRow() {
		return cursor >= 1 && cursor <= view.size() ? cursor : 0;
	}

	private Row current() {
		if (getRow() == 0) {
			throw new IllegalStateException("No current row");
		}
		return view.get(cursor - 1);
	}

	public BKBookmark getBookMark() {
		return BKBookmark.valueOf(current().id);
	}

	/**
	 * Only visible rows are searched, so a bookmark of a row that was filtered out or deleted
	 * throws.
	 */
	public void setBookMark(BKBookmark bookmark) {
		for (int i = 0; i < view.size(); i++) {
			if (view.get(i).id == bookmark.intValue()) {
				cursor = i + 1;
				return;
			}
		}
		throw new IllegalArgumentException("No visible row with bookmark " + bookmark);
	}

	// ---- values

	public Object bkGetObject(int columnIndex) {
		return current().values[index(columnIndex)];
	}

	public Object bkGetObject(String columnName) {
		return current().values[index(columnName)];
	}

	/** A value of the visible row at a 1-based position; the cursor stays. */
	public Object bkGetObjectAt(int row, String columnName) {
		// A row outside 1..bkSize() fails with the list's IndexOutOfBoundsException.
		return view.get(row - 1).values[index(columnName)];
	}

	public int bkGetInt(int columnIndex) {
		return toInt(bkGetObject(columnIndex));
	}

	public int bkGetInt(String columnName) {
		return toInt(bkGetObject(columnName));
	}

	public String bkGetString(int columnIndex) {
		return toStr(bkGetObject(columnIndex));
	}

	public String bkGetString(String columnName) {
		return toStr(bkGetObject(columnName));
	}

	/** The value of the current row as loaded (null for an inserted row). */
	public Object getOriginalObject(int col) {
		Row r = current();
		return r.original == null ? null : r.original[index(col)];
	}

	private static int toInt(Object v) {
		if (v == null) {
			return 0;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		String s = v.toString().trim();
		// Text goes through BigDecimal and the fraction is truncated ("12.9" gives 12); text that
		// is not a number throws NumberFormatException.
		return s.isEmpty() ? 0 : new BigDecimal(s).intValue();
	}

	private static String toStr(Object v) {
		// toPlainString avoids exponent form: a BigDecimal of 1E+3 gives "1000".
		return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
	}

	// ---- edits

	private void set(int i, Object value) {
		// The value is stored as given, with no check against the column type; an inserted row
		// stays inserted.
		Row r = current();
		r.values[i] = value;
		if (r.state != ROW_INSERTED) {
			r.state = ROW_UPDATED;
		}
	}

	public void bkUpdateObject(int columnIndex, Object value) {
		set(index(columnIndex), value);
	}

	public void bkUpdateObject(String columnName, Object value) {
		set(index(columnName), value);
	}

	public void bkUpdateInt(String columnName, int value) {
		set(index(columnName), value);
	}

	public void bkUpdateDouble(String columnName, double value) {
		set(index(columnName), value);
	}

	public void bkUpdateString(String columnName, String value) {
		set(index(columnName), value);
	}

	/** Appends an empty inserted row and moves onto it; it stays visible until the next post. */
	public void bkInsertRow() {
		Row r = new Row(nextId++, ROW_INSERTED, new Object[names.length]);
		rows.add(r);
		view.add(r);
		cursor = view.size();
	}

	public void bkUpdateRow() {
		Row r = current();
		if (r.state != ROW_INSERTED) {
			r.state = ROW_UPDATED;
		}
	}

	/** Removes the current row; the next bkNext moves to the row that followed it. */
	public void bkDeleteRow() {
		// The cursor steps back so the next bkNext lands on the following row. At row 2 of 3, the
		// cursor becomes 1 and bkNext reaches what was row 3. Deleting row 1 leaves the cursor
		// before the first row.
		Row r = current();
		rows.remove(r);
		view.remove(cursor - 1);
		cursor--;
		if (r.state != ROW_INSERTED) { // an inserted row was never stored
			deleted.add(r.original);
		}
	}

	/** Posts the edits: the filter is applied again to the rows as edited; the current row is kept if it passes. */
	public void bkUpdateBatch() {
		Row r = getRow() == 0 ? null : current();
		// The filter string is parsed again, because only the text is kept.
		applyFilter(filter == null ? null : new Filter(filter).parse());
		// If the edited current row no longer passes, indexOf gives -1 and the cursor ends before
		// the first row.
		int at = view.indexOf(r);
		cursor = at + 1;
	}

	/**
	 * Unlike acceptChanges, only inserted rows change: they become normal with their current
	 * values as originals. Updated rows and the deleted list are left alone.
	 */
	public void clearRowInsertFlag() {
		for (Row r : rows) {
			if (r.state == ROW_INSERTED) {
				r.state = ROW_NORMAL;
				r.original = r.values.clone();
			}
		}
	}

	public int getRowState() {
		return current().state;
	}

	/** The values as loaded of the rows deleted since the last acceptChanges. */
	public List<Object[]> getDeletedRows() {
		return Collections.unmodifiableList(deleted);
	}

	/** After a save: deleted rows are dropped, every row is normal and its values are the originals. */
	public void acceptChanges() {
		deleted.clear();
		for (Row r : rows) {
			r.state = ROW_NORMAL;
			r.original = r.values.clone();
		}
	}

	/** Sorts by "COL [asc|desc], ..."; the cursor goes before the first row. */
	public void bkSort(String sort) {
		Comparator<Row> cmp = null;
		for (String part : sort.split(",")) {
			String[] w = part.trim().split("\\s+");
			// Empty items, as in "A,,B" or a trailing comma, are skipped.
			if (w[0].isEmpty()) {
				continue;
			}
			boolean desc = w.length == 2 && w[1].equalsIgnoreCase("desc");
			if (w.length > 2 || w.length == 2 && !desc && !w[1].equalsIgnoreCase("asc")) {
				throw new IllegalArgumentException("Invalid sort: " + sort);
			}
			int i = index(w[0]);
			// parseText is false, so only Number values compare numerically. String values compare
			// as text, where "10" sorts before "9", and null counts as "".
			Comparator<Row> c = (a, b) -> compare(a.values[i], b.values[i], false);
			c = desc ? c.reversed() : c;
			cmp = cmp == null ? c : cmp.thenComparing(c);
		}
		if (cmp != null) {
			// Both lists get the same comparator, and List.sort is stable, so view keeps the order
			// of rows.
			rows.sort(cmp);
			view.sort(cmp);
		}
		cursor = 0;
	}

	/**
	 * Columns and the filter text stay; nextId restarts, so bookmarks are reused after reloading.
	 */
	public void close() {
		rows.clear();
		view.clear();
		deleted.clear();
		cursor = 0;
		nextId = 1;
	}

	/** Values of the visible row at a 0-based position (for RowSet2XML). */
	Object[] valuesAt(int i) {
		// Returns the row's own array, so a caller that writes to it changes the row without
		// marking it updated.
		return view.get(i).values;
	}

	@Override
	public String toString() {
		// A header line of tab-separated names, then one line per visible row.
		StringBuilder b = new StringBuilder(String.join("\t", names));
		for (Row r : view) {
			b.append('\n');
			for (int i = 0; i < names.length; i++) {
				b.append(i > 0 ? "\t" : "").append(toStr(r.values[i]));
			}
		}
		return b.toString();
	}

	// ---- filter

	/** A null or empty filter shows every row; a syntax error throws IllegalArgumentException. */
	public void setFilter(String filter) {
		String f = filter == null || filter.trim().isEmpty() ? null : filter;
		// The filter is parsed before anything is assigned, so a syntax error leaves the previous
		// filter and view as they were.
		applyFilter(f == null ? null : new Filter(f).parse());
		this.filter = f;
		cursor = 0;
	}

	private void applyFilter(Cond c) {
		// Passing rows are collected in a new list first, so if a test throws (an unknown column),
		// view is unchanged.
		ArrayList<Row> pass = new ArrayList<Row>();
		for (Row r : rows) {
			if (c == null || c.test(r.values)) {
				pass.add(r);
			}
		}
		view.clear();
		view.addAll(pass);
	}

	/** Numbers compare numerically (text too when parseText and it reads as a number), else as text; null is "". */
	private static int compare(Object a, Object b, boolean parseText) {
		// In a filter such as AMOUNT > '100' with AMOUNT = 50 (a BigDecimal), '100' matches
		// NUMBER, so 50 < 100 is compared numerically. With '12abc' the compare falls back to
		// text.
		BigDecimal x = number(a, parseText), y = number(b, parseText);
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		String s = a == null ? "" : a.toString(), t = b == null ? "" : b.toString();
		return s.compareTo(t);
	}

	private static BigDecimal number(Object v, boolean parseText) {
		// A Double NaN or Infinity prints as text that BigDecimal rejects, so it compares as text.
		if (v instanceof Number || parseText && v instanceof String && NUMBER.matcher((String) v).matches()) {
			try {
				return new BigDecimal(v.toString());
			} catch (NumberFormatException e) {
				return null; // NaN, Infinity
			}
		}
		return null;
	}

	private interface Cond {
		boolean test(Object[] v);
	}

	private interface Operand {
		Object get(Object[] v);
	}

	/** Parses: cond {and|or cond}, cond = (expr) | operand op operand; operand = column | number | 'text'. */
	private final class Filter {
		private final String src;
		/**
		 * Kinds: "s" string literal, "(" and ")", "o" operator, "n" number, "i" identifier or
		 * keyword.
		 */
		private final List<String[]> toks = new ArrayList<String[]>(); // {kind, text}
		private int p;

		Filter(String src) {
			this.src = src;
			int n = src.length();
			for (int i = 0; i < n;) {
				char c = src.charAt(i);
				int j = i + 1;
				String kind;
				if (Character.isWhitespace(c)) {
					i++;
					continue;
				} else if (c == '\'') {
					StringBuilder b = new StringBuilder();
					for (;; j++) {
						if (j >= n) {
							throw error("unclosed string");
						}
						if (src.charAt(j) != '\'') {
							b.append(src.charAt(j));
						} else if (j + 1 < n && src.charAt(j + 1) == '\'') {
							b.append('\'');
							j++;
						} else {
							break;
						}
					}
					toks.add(new String[] { "s", b.toString() });
					i = j + 1;
					continue;
				} else if (c == '(' || c == ')') {
					kind = String.valueOf(c);
				} else if ("=<>!".indexOf(c) >= 0) {
					// The two-character operators are ==, <=, >=, != and <>. "=>" splits into "="
					// and ">", which then fails as a missing operand; a lone "!" and "==" are
					// rejected later in cond.
					if (j < n && (src.charAt(j) == '=' || c == '<' && src.charAt(j) == '>')) {
						j++;
					}
					kind = "o";
				} else if (Character.isDigit(c) || c == '-' && j < n && Character.isDigit(src.charAt(j))) {
					while (j < n && (Character.isDigit(src.charAt(j)) || src.charAt(j) == '.')) {
						j++;
					}
					kind = "n";
					if (!NUMBER.matcher(src.substring(i, j)).matches()) {
						throw error("bad number " + src.substring(i, j));
					}
				} else if (Character.isLetter(c) || c == '_') {
					// Identifiers may contain _ $ # and dots, so "T.COL" is one token.
					while (j < n && (Character.isLetterOrDigit(src.charAt(j)) || "_$#.".indexOf(src.charAt(j)) >= 0)) {
						j++;
					}
					kind = "i";
				} else {
					throw error("unexpected character '" + c + "'");
				}
				toks.add(new String[] { kind, src.substring(i, j) });
				i = j;
			}
		}

		private IllegalArgumentException error(String msg) {
			return new IllegalArgumentException("Invalid filter [" + src + "]: " + msg);
		}

		private String near() {
			return p < toks.size() ? "'" + toks.get(p)[1] + "'" : "the end";
		}

		private boolean accept(String kind, String word) {
			if (p < toks.size() && toks.get(p)[0].equals(kind) && (word == null || toks.get(p)[1].equalsIgnoreCase(word))) {
				p++;
				return true;
			}
			return false;
		}

		Cond parse() {
			Cond c = or();
			if (p < toks.size()) {
				throw error("unexpected " + near());
			}
			return c;
		}

		/**
		 * "and" binds tighter than "or", and both group to the left with short-circuit evaluation:
		 * "A=1 or B=2 and C=3" tests A=1 or (B=2 and C=3).
		 */
		private Cond or() {
			Cond a = and();
			while (accept("i", "or")) {
				Cond l = a, r = and();
				a = v -> l.test(v) || r.test(v);
			}
			return a;
		}

		private Cond and() {
			Cond a = cond();
			while (accept("i", "and")) {
				Cond l = a, r = cond();
				a = v -> l.test(v) && r.test(v);
			}
			return a;
		}

		private Cond cond() {
			if (accept("(", null)) {
				Cond c = or();
				if (!accept(")", null)) {
					throw error("')' expected near " + near());
				}
				return c;
			}
			Operand l = operand();
			String op = p < toks.size() && toks.get(p)[0].equals("o") ? toks.get(p++)[1] : null;
			if (op == null || op.equals("!") || op.equals("==")) {
				throw error("comparison operator expected near " + (op == null ? near() : "'" + op + "'"));
			}
			Operand r = operand();
			switch (op) {
			case "=":
				return v -> compare(l.get(v), r.get(v), true) == 0;
			case "<>": case "!=":
				return v -> compare(l.get(v), r.get(v), true) != 0;
			case "<":
				return v -> compare(l.get(v), r.get(v), true) < 0;
			case ">":
				return v -> compare(l.get(v), r.get(v), true) > 0;
			case "<=":
				return v -> compare(l.get(v), r.get(v), true) <= 0;
			default: // ">="
				return v -> compare(l.get(v), r.get(v), true) >= 0;
			}
		}

		private Operand operand() {
			if (p >= toks.size()) {
				throw error("operand expected at the end");
			}
			String[] t = toks.get(p++);
			switch (t[0]) {
			case "i":
				if (t[1].equalsIgnoreCase("and") || t[1].equalsIgnoreCase("or")) {
					break;
				}
				// The column is resolved each time a row is tested, so an unknown column throws
				// only once a row exists; on an empty rowset it passes silently.
				return v -> v[index(t[1])];
			case "n":
				BigDecimal d = new BigDecimal(t[1]);
				return v -> d;
			case "s":
				return v -> t[1];
			}
			// Steps back so the error message quotes the token that was rejected, such as a
			// misplaced "and".
			p--;
			throw error("column, number or string expected near " + near());
		}
	}
}
