package com.bokesoft.myerp.mid.BillMidLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTable;
import com.bokesoft.myerp.billmeta.EBillTableType;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.HashMapKeyIgnoreCase;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.mid.BKMSysBase.SysAutoNumber;

/**
 * Dictionaries on the server: items of a CP_ table (ID, CODE, NODETYPE, STATUS, CORPID and the
 * nested-set columns TLEFT/TRIGHT/LEVEL/PARENTID). The tree follows the codes: siblings are ordered
 * by code, and an item sits under the group (NodeType 1) with the longest code that its own code
 * begins with, else under root 0. Root 0 (LEVEL 0, TLEFT 2) sits in root -1 (the whole dictionary,
 * TLEFT 1), so items are numbered from 3; every change renumbers the whole tree.
 * STATUS: -1 saved, 0 started, 1 referred to by a saved record, 2 deleted while referred to.
 * A dictionary without TLEFT (e.g. Operator over GP_OPERATOR) is a flat list under root 0.
 * The client's IDictionary reaches the public methods through Request (core dispatch).
 */
public class MDictionary {
	public static final int NEW = -1, STARTED = 0, REFERRED = 1, DELETED = 2;
	private static final List<String> OWN = Arrays.asList("ID", "TLEFT", "TRIGHT", "LEVEL", "PARENTID", "CORPID",
			"STATUS");

	// ---- items (the viewer's DicNew, DicSave, DicStartUse, DicModify, DicDelete, DicRecover)

	/** The values a new item starts with (ID 0: the save gives it its ID). */
	public static HashMap<String, Object> newItem(MBillContext ctx, String itemKey) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		HashMap<String, Object> v = new HashMap<String, Object>();
		for (BillMetaField f : t.getTableFields(1)) {
			String c = f.DBColumnName.toUpperCase();
			v.put(f.Key, c.equals("STATUS") ? Integer.valueOf(NEW) : c.equals("CORPID") ? Integer.valueOf(corpID(ctx))
					: f.FieldType == EBillFieldType.ebftInt ? Integer.valueOf(0) : null);
		}
		return v;
	}

	/**
	 * Stores an item by field key: a new one (ID 0 or absent) gets an ID from SysAutoNumber, the
	 * env's corp and STATUS -1; an existing one takes the values given. The tree columns, STATUS
	 * and CORPID are the server's. Codes are required and unique (ignoring case). Items referred to
	 * by the item's own dictionary fields are marked referred. Returns the stored values.
	 */
	public static HashMap<String, Object> save(MBillContext ctx, String itemKey, HashMap<String, Object> values) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		HashMapKeyIgnoreCase<Object> v = new HashMapKeyIgnoreCase<Object>();
		values.forEach(v::put); // (putAll would pass by its put)
		String table = t.getTableName(1), code = VarUtil.toString(v.get("Code")).trim();
		int id = VarUtil.toInt(v.get("ID"));
		if (code.isEmpty()) {
			throw new BKError("the code of an item of " + itemKey + " is required");
		}
		if (ctx.getPrepareResultSet("select ID from " + table + " where ID > 0 and ID <> ? and upper(CODE) = ?",
				new Object[] { id, code.toUpperCase() }).bkSize() > 0) {
			throw new BKError("code " + code + " already exists in " + itemKey);
		}
		boolean insert = id <= 0;
		if (insert) {
			id = SysAutoNumber.requestID(ctx, table, 1);
		} else {
			load(ctx, itemKey, id);
		}
		ArrayList<String> cols = new ArrayList<String>();
		ArrayList<Object> paras = new ArrayList<Object>();
		for (BillMetaField f : t.getTableFields(1)) {
			String c = f.DBColumnName.toUpperCase();
			if (insert && c.equals("CORPID") || insert && c.equals("STATUS")) {
				cols.add(c);
				paras.add(c.equals("CORPID") ? corpID(ctx) : NEW);
			} else if (!OWN.contains(c) && v.containsKey(f.Key)) {
				cols.add(f.DBColumnName);
				paras.add(value(f, v.get(f.Key)));
				if (f.getItemKey() != null && f.getItemPropKey() == null) {
					mark(ctx, f.getItemKey(), VarUtil.toInt(v.get(f.Key)));
				}
			}
		}
		paras.add(id);
		if (insert) {
			ctx.getDBM().executePrepareUpdate("insert into " + table + " (" + String.join(", ", cols) + ", ID) values ("
					+ "?, ".repeat(cols.size()) + "?)", paras.toArray());
		} else if (!cols.isEmpty()) {
			ctx.getDBM().executePrepareUpdate("update " + table + " set " + String.join(" = ?, ", cols) + " = ? where ID = ?",
					paras.toArray());
		}
		renumber(ctx, t);
		return load(ctx, itemKey, id);
	}

	/** The stored values of an item by field key (columns without a field by column name). */
	public static HashMap<String, Object> load(MBillContext ctx, String itemKey, int id) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		BKRowSet rst = ctx.getPrepareResultSet("select * from " + t.getTableName(1) + " where ID = ?", new Object[] { id });
		if (!rst.bkFirst()) {
			throw new BKError("no item " + id + " in " + itemKey);
		}
		HashMap<String, Object> v = new HashMap<String, Object>();
		for (int i = 1; i <= rst.getColumnCount(); i++) {
			BillMetaField f = t.MetaFields.GetFieldByDBColumn(rst.getColumnName(i));
			v.put(f == null ? rst.getColumnName(i) : f.Key, rst.bkGetObject(i));
		}
		return v;
	}

	/** An item's values for editing; a deleted item must be recovered first. */
	public static HashMap<String, Object> modify(MBillContext ctx, String itemKey, int id) {
		HashMap<String, Object> v = load(ctx, itemKey, id);
		BillMetaField status = meta(ctx, itemKey).MetaFields.Item("STATUS");
		if (status != null && VarUtil.toInt(v.get(status.Key)) == DELETED) {
			throw new BKError("item " + id + " of " + itemKey + " is deleted: recover it first");
		}
		return v;
	}

	/** Puts a saved item in use (STATUS -1 to 0); an item already in use keeps its status. */
	public static HashMap<String, Object> startUse(MBillContext ctx, String itemKey, int id) {
		ctx.getDBM().executePrepareUpdate("update " + meta(ctx, itemKey).getTableName(1)
				+ " set STATUS = ? where ID = ? and STATUS = ?", new Object[] { STARTED, id, NEW });
		return load(ctx, itemKey, id);
	}

	/**
	 * Deletes an item: one that a stored record refers to keeps its row with STATUS 2 (returns
	 * false); any other loses its row, its children move up and the tree is renumbered (true).
	 */
	public static boolean delete(MBillContext ctx, String itemKey, int id) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		load(ctx, itemKey, id);
		if (isReferenced(ctx, itemKey, id)) {
			ctx.getDBM().executePrepareUpdate("update " + t.getTableName(1) + " set STATUS = ? where ID = ?",
					new Object[] { DELETED, id });
			return false;
		}
		ctx.getDBM().executePrepareUpdate("delete from " + t.getTableName(1) + " where ID = ?", new Object[] { id });
		renumber(ctx, t);
		return true;
	}

	/** Takes a deleted item back into use as referred to (STATUS 2 to 1). */
	public static HashMap<String, Object> recover(MBillContext ctx, String itemKey, int id) {
		if (ctx.getDBM().executePrepareUpdate("update " + meta(ctx, itemKey).getTableName(1)
				+ " set STATUS = ? where ID = ? and STATUS = ?", new Object[] { REFERRED, id, DELETED }) == 0) {
			throw new BKError("item " + id + " of " + itemKey + " is not deleted");
		}
		return load(ctx, itemKey, id);
	}

	// ---- references

	/**
	 * Marks the items that the rows of a saved table refer to (through its stored dictionary
	 * fields) as referred (STATUS 1, from -1 or 0). The bill save calls it after storing a table.
	 */
	public static void markReferenced(MBillContext ctx, BillMetaLinkedTable table, BKRowSet rst, int tableIndex) {
		int row = rst.getRow();
		for (BillMetaField f : table.getTableFields(tableIndex)) {
			if (f.getItemKey() != null && f.getItemPropKey() == null && rst.existColumn(f.DBColumnName)) {
				for (int r = 1; r <= rst.bkSize(); r++) {
					rst.bkAbsolute(r);
					mark(ctx, f.getItemKey(), rst.bkGetInt(f.DBColumnName));
				}
			}
		}
		rst.bkAbsolute(row);
	}

	private static void mark(MBillContext ctx, String itemKey, int id) {
		BillMetaLinkedTable d = ctx.getBillMetaData().getLinkedTable(itemKey, false);
		if (id > 0 && d != null && d.TableType == EBillTableType.ebttDictionary && d.MetaFields.exists("STATUS")) {
			ctx.getDBM().executePrepareUpdate("update " + d.getTableName(1) + " set STATUS = ? where ID = ? and STATUS < ?",
					new Object[] { REFERRED, id, REFERRED });
		}
	}

	/** True when a stored dictionary field of any bill or dictionary holds the item's ID. */
	static boolean isReferenced(MBillContext ctx, String itemKey, int id) {
		for (BillMetaTable mt : ctx.getBillMetaData().MetaTables.values()) {
			BillMetaLinkedTable t = mt.getLinkedTable();
			if (t.TableType != EBillTableType.ebttBill && t.TableType != EBillTableType.ebttDictionary) {
				continue;
			}
			for (BillMetaField f : t.MetaFields.values()) {
				int loc = f.getDBLocation();
				if (loc > 0 && itemKey.equalsIgnoreCase(f.getItemKey()) && f.getItemPropKey() == null
						&& t.PropItems.Item(loc).ForUpdateDB && ctx.getPrepareResultSet("select 1 from "
								+ t.getTableName(loc) + " where " + f.DBColumnName + " = ?", new Object[] { id }).bkSize() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- the tree

	/** Numbers the whole tree from the codes and node types (see the class comment). */
	static void renumber(MBillContext ctx, BillMetaLinkedTable t) {
		if (!t.MetaFields.exists("TLEFT")) {
			return;
		}
		String table = t.getTableName(1);
		BKRowSet rst = ctx.getPrepareResultSet("select ID, CODE, NODETYPE, TLEFT, TRIGHT, LEVEL, PARENTID from "
				+ table + " where ID > 0", null);
		ArrayList<int[]> items = new ArrayList<int[]>(); // ID, old TLEFT, TRIGHT, LEVEL, PARENTID; new ones
		ArrayList<String> codes = new ArrayList<String>();
		HashMap<Integer, String> groups = new HashMap<Integer, String>();
		for (int r = 1; r <= rst.bkSize(); r++) {
			rst.bkAbsolute(r);
			int id = rst.bkGetInt("ID");
			items.add(new int[] { id, rst.bkGetInt("TLEFT"), rst.bkGetInt("TRIGHT"), rst.bkGetInt("LEVEL"),
					rst.bkGetInt("PARENTID"), 0, 0, 0, 0 });
			codes.add(VarUtil.toString(rst.bkGetObject("CODE")).toUpperCase());
			if (rst.bkGetInt("NODETYPE") == 1) {
				groups.put(id, codes.get(codes.size() - 1));
			}
		}
		Integer[] order = new Integer[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, Comparator.comparing((Integer i) -> codes.get(i)).thenComparing(i -> items.get(i)[0]));
		HashMap<Integer, ArrayList<int[]>> kids = new HashMap<Integer, ArrayList<int[]>>();
		for (int i : order) {
			int parent = 0, len = -1;
			for (java.util.Map.Entry<Integer, String> g : groups.entrySet()) {
				String gc = g.getValue();
				if (gc.length() > len && gc.length() < codes.get(i).length() && codes.get(i).startsWith(gc)) {
					parent = g.getKey();
					len = gc.length();
				}
			}
			kids.computeIfAbsent(parent, k -> new ArrayList<int[]>()).add(items.get(i));
		}
		int end = number(kids, 0, 1, 3);
		for (int[] it : items) {
			if (it[1] != it[5] || it[2] != it[6] || it[3] != it[7] || it[4] != it[8]) {
				ctx.getDBM().executePrepareUpdate("update " + table
						+ " set TLEFT = ?, TRIGHT = ?, LEVEL = ?, PARENTID = ? where ID = ?",
						new Object[] { it[5], it[6], it[7], it[8], it[0] });
			}
		}
		ctx.getDBM().executePrepareUpdate("update " + table + " set TRIGHT = ? where ID = 0", new Object[] { end });
		ctx.getDBM().executePrepareUpdate("update " + table + " set TRIGHT = ? where ID = -1", new Object[] { end + 1 });
	}

	/** Numbers the children of parent from next on; returns the parent's TRIGHT. */
	private static int number(HashMap<Integer, ArrayList<int[]>> kids, int parent, int level, int next) {
		for (int[] it : kids.getOrDefault(parent, new ArrayList<int[]>())) {
			it[5] = next;
			next = number(kids, it[0], level + 1, next + 1);
			it[6] = next++;
			it[7] = level;
			it[8] = parent;
		}
		return next;
	}

	// ---- reads for the client's IDictionary (filter: an SQL condition on the items; rights: the
	// env's role rights apply, see ItemUtil; all: every item, else only those started)

	/** The first item whose field equals the value (text ignoring case), or -1. */
	public static int locate(MBillContext ctx, String itemKey, String filter, String orderBy, boolean rights,
			String value, String fieldKey, boolean all) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		BillMetaField f = field(t, fieldKey);
		value = VarUtil.toString(value);
		boolean num = f.FieldType == EBillFieldType.ebftInt || f.FieldType == EBillFieldType.ebftItemID;
		if (num && !StringUtil.isNumeric(value)) {
			return -1;
		}
		Integer[] ids = select(ctx, t, filter, orderBy, rights, all, num ? f.DBColumnName + " = ?"
				: "upper(" + f.DBColumnName + ") = ?", num ? VarUtil.toInt(value) : value.toUpperCase());
		return ids.length > 0 ? ids[0] : -1;
	}

	/** The item's children (deep: all its descendants), in tree order unless orderBy is given. */
	public static Integer[] children(MBillContext ctx, String itemKey, String filter, String orderBy, boolean rights,
			int itemID, boolean deep, boolean all) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		String table = t.getTableName(1);
		if (!t.MetaFields.exists("TLEFT")) {
			return select(ctx, t, filter, orderBy, rights, all, itemID <= 0 ? "1 = 1" : "1 = 0");
		}
		return deep ? select(ctx, t, filter, orderBy, rights, all, "TLEFT > (select TLEFT from " + table
				+ " where ID = ?) and TRIGHT < (select TRIGHT from " + table + " where ID = ?)", itemID, itemID)
				: select(ctx, t, filter, orderBy, rights, all, "PARENTID = ?", itemID);
	}

	/** A field's value of an item; null when there is no such item. */
	public static Object fieldValue(MBillContext ctx, String itemKey, String filter, String orderBy, boolean rights,
			int itemID, String fieldKey) {
		BillMetaLinkedTable t = meta(ctx, itemKey);
		BKRowSet rst = ctx.getPrepareResultSet("select " + field(t, fieldKey).DBColumnName + " from "
				+ t.getTableName(1) + " where ID = ?", new Object[] { itemID });
		return rst.bkFirst() ? rst.bkGetObject(1) : null;
	}

	private static Integer[] select(MBillContext ctx, BillMetaLinkedTable t, String filter, String orderBy,
			boolean rights, boolean all, String cond, Object... paras) {
		String sql = "select ID, " + (t.MetaFields.exists("TLEFT") ? "TLEFT" : "CODE") + " from " + t.getTableName(1)
				+ " where ID > 0 and " + cond + (all || !t.MetaFields.exists("STATUS") ? "" : " and STATUS >= 0")
				+ (StringUtil.isBlankOrNull(filter) ? "" : " and (" + filter + ")");
		if (rights) {
			sql = ItemUtil.convertDBRightsSQL(ctx, sql);
		}
		BKRowSet rst = ctx.getPrepareResultSet(sql + " order by "
				+ (StringUtil.isBlankOrNull(orderBy) ? (t.MetaFields.exists("TLEFT") ? "TLEFT" : "CODE") : orderBy), paras);
		Integer[] ids = new Integer[rst.bkSize()];
		for (int r = 0; r < ids.length; r++) {
			rst.bkAbsolute(r + 1);
			ids[r] = rst.bkGetInt(1);
		}
		return ids;
	}

	// ---- helpers

	static BillMetaLinkedTable meta(MBillContext ctx, String itemKey) {
		BillMetaLinkedTable t = ctx.getBillMetaData().getLinkedTable(itemKey);
		if (t.TableType != EBillTableType.ebttDictionary) {
			throw new BKError(itemKey + " is not a dictionary");
		}
		return t;
	}

	private static BillMetaField field(BillMetaLinkedTable t, String fieldKey) {
		BillMetaField f = t.MetaFields.Item(fieldKey);
		if (f == null || f.getDBLocation() != 1) {
			throw new BKError("dictionary " + t.Key + " has no stored field " + fieldKey);
		}
		return f;
	}

	/** The env's corp; a guest env has corp 0, and its items go to corp 999 (the Administrator's). */
	private static int corpID(MBillContext ctx) {
		return ctx.getEnv().getCorpID() == 0 ? 999 : ctx.getEnv().getCorpID();
	}

	private static Object value(BillMetaField f, Object o) {
		if (o == null || o.toString().trim().isEmpty()) {
			return null;
		}
		return f.FieldType == EBillFieldType.ebftInt || f.FieldType == EBillFieldType.ebftItemID ? VarUtil.toInt(o) : o;
	}
}
