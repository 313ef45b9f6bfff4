package com.bokesoft.myerp.mid.web.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;

/** The web client's JSON of framework objects. */
public class Java2Json {
	/**
	 * A bill's metadata for the web client: key, caption, key2ID, type, tables (index from 1,
	 * name, single), fields (key, type, table, column, caption, length, grid, item, required,
	 * editable, default) and UI operations.
	 */
	public static JSONObject metaTable2Json(BillMetaLinkedTable table) {
		JSONObject o = new JSONObject();
		o.put("key", table.Key);
		o.put("caption", table.Caption);
		o.put("key2ID", table.Key2ID);
		o.put("type", String.valueOf(table.TableType));
		JSONArray tables = new JSONArray();
		for (int i = 1; i <= table.GetTableCount(); i++) {
			JSONObject t = new JSONObject();
			t.put("index", i);
			t.put("name", table.getTableName(i));
			t.put("single", table.IsSingleTable(i));
			tables.add(t);
		}
		o.put("tables", tables);
		JSONArray fields = new JSONArray();
		for (BillMetaField f : table.MetaFields.values()) {
			JSONObject j = new JSONObject();
			j.put("key", f.Key);
			j.put("type", String.valueOf(f.FieldType));
			j.put("table", f.getDBLocation());
			j.put("column", f.DBColumnName);
			j.put("caption", f.Caption);
			j.put("length", f.CharLen);
			j.put("grid", f.getGridIndex());
			j.put("item", f.getItemKey());
			j.put("required", f.Required);
			j.put("editable", f.Editable);
			j.put("default", f.DefaultValue);
			fields.add(j);
		}
		o.put("fields", fields);
		o.put("opts", JSONArray.fromObject(table.getUIOptKeys()));
		return o;
	}
}
