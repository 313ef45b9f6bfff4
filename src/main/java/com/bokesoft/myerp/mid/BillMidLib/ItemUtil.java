package com.bokesoft.myerp.mid.BillMidLib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.billmeta.EBillTableType;
import com.bokesoft.myerp.common.rowset.BKRowSet;

/** Rights on dictionary items (SCM_DBRIGHTS: per role, a dictionary's granted items). */
public class ItemUtil {
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+([\\w.]+)");

	/**
	 * The SQL limited to the rows the env's role may see: for each dictionary the role has rights
	 * rows on (unless a row with item -1 and value 1 grants it whole), every column of the SQL's
	 * table that holds its items (the dictionary's own ID, or a stored dictionary field) must hold
	 * a granted item: the item itself, with all its descendants when the rights value is 1.
	 * Without rights rows the SQL is returned unchanged.
	 */
	public static String convertDBRightsSQL(MBillContext context, String sql) {
		Matcher m = FROM.matcher(sql);
		if (!m.find() || !context.getDBM().isExistTable("SCM_DBRIGHTS")) {
			return sql;
		}
		String table = m.group(1);
		BKRowSet rst = context.getPrepareResultSet("select itemkey, itemid, rightsvalue from scm_dbrights where userid = ?",
				new Object[] { context.getEnv().getRoleID() });
		LinkedHashMap<String, ArrayList<int[]>> granted = new LinkedHashMap<String, ArrayList<int[]>>();
		for (int r = 1; r <= rst.bkSize(); r++) {
			rst.bkAbsolute(r);
			String key = rst.bkGetString("itemkey").toUpperCase();
			int id = rst.bkGetInt("itemid"), value = rst.bkGetInt("rightsvalue");
			if (id == -1 && value == 1) {
				granted.put(key, null);
			} else if (!granted.containsKey(key) || granted.get(key) != null) {
				granted.computeIfAbsent(key, k -> new ArrayList<int[]>()).add(new int[] { id, value });
			}
		}
		StringBuilder cond = new StringBuilder();
		for (String key : granted.keySet()) {
			ArrayList<String> cols = columns(context, table, key);
			if (granted.get(key) == null || cols.isEmpty()) {
				continue;
			}
			StringBuilder ids = new StringBuilder();
			for (int[] g : granted.get(key)) {
				ids.append(ids.length() == 0 ? "" : ",").append(g[0]);
				if (g[1] == 1) {
					for (Integer c : MDictionary.children(context, key, "", "", false, g[0], true, true)) {
						ids.append(',').append(c);
					}
				}
			}
			for (String col : cols) {
				cond.append(cond.length() == 0 ? " where " : " and ").append("R.").append(col).append(" in (").append(ids).append(')');
			}
		}
		return cond.length() == 0 ? sql : "select * from (" + sql + ") R" + cond;
	}

	/** The columns of the table that hold items of the dictionary. */
	private static ArrayList<String> columns(MBillContext context, String table, String itemKey) {
		ArrayList<String> cols = new ArrayList<String>();
		for (BillMetaTable mt : context.getBillMetaData().MetaTables.values()) {
			BillMetaLinkedTable t = mt.getLinkedTable();
			if (t.TableType == EBillTableType.ebttDictionary && t.Key.equalsIgnoreCase(itemKey)
					&& table.equalsIgnoreCase(t.getTableName(1)) && !cols.contains("ID")) {
				cols.add("ID");
			}
			for (BillMetaField f : t.MetaFields.values()) {
				String col = f.DBColumnName == null ? null : f.DBColumnName.toUpperCase();
				if (f.getDBLocation() > 0 && itemKey.equalsIgnoreCase(f.getItemKey()) && f.getItemPropKey() == null
						&& table.equalsIgnoreCase(t.getTableName(f.getDBLocation())) && !cols.contains(col)) {
					cols.add(col);
				}
			}
		}
		return cols;
	}
}
