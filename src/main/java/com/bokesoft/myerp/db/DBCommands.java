package com.bokesoft.myerp.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bokesoft.myerp.common.DateUtil;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;

/**
 * The parameterised statements that write a rowset's changes to a table: an INSERT for each
 * inserted row, an UPDATE for each updated one and a DELETE for each deleted one (each kind when
 * its flag is set), keyed by the key column's loaded value.
 */
public class DBCommands {
	private final DBManager dbm;
	private final List<String> sqls = new ArrayList<String>();
	private final List<Object[]> paras = new ArrayList<Object[]>();

	DBCommands(DBManager dbm, BKRowSet rst, String tableName, String key, boolean insert, boolean update, boolean delete) {
		this.dbm = dbm;
		int n = rst.getColumnCount();
		int k = 1;
		while (!rst.getColumnName(k).equalsIgnoreCase(key)) {
			k++;
		}
		int row = rst.getRow();
		for (int r = 1; r <= rst.bkSize(); r++) {
			rst.bkAbsolute(r);
			Object[] values = new Object[n];
			for (int c = 1; c <= n; c++) {
				values[c - 1] = toDB(rst.bkGetObject(c), rst.getColumnType(c));
			}
			StringBuilder sb = new StringBuilder();
			if (rst.getRowState() == BKRowSet.ROW_INSERTED && insert) {
				sb.append("insert into ").append(tableName).append(" (");
				for (int c = 1; c <= n; c++) {
					sb.append(c > 1 ? "," : "").append(rst.getColumnName(c));
				}
				sb.append(") values (").append("?,".repeat(n - 1)).append("?)");
				add(sb.toString(), values);
			} else if (rst.getRowState() == BKRowSet.ROW_UPDATED && update) {
				sb.append("update ").append(tableName).append(" set ");
				for (int c = 1; c <= n; c++) {
					sb.append(c > 1 ? "," : "").append(rst.getColumnName(c)).append("=?");
				}
				Object[] p = java.util.Arrays.copyOf(values, n + 1);
				p[n] = rst.getOriginalObject(k);
				add(sb.append(" where ").append(key).append("=?").toString(), p);
			}
		}
		if (row > 0) {
			rst.bkAbsolute(row);
		}
		if (delete) {
			for (Object[] old : rst.getDeletedRows()) {
				add("delete from " + tableName + " where " + key + "=?", new Object[] { old[k - 1] });
			}
		}
	}

	/** Text in a date or time column is read as a date. */
	private static Object toDB(Object v, int type) {
		if (v instanceof String && (type == Types.DATE || type == Types.TIMESTAMP)) {
			Date d = DateUtil.getDate((String) v);
			return type == Types.DATE ? new java.sql.Date(d.getTime()) : new java.sql.Timestamp(d.getTime());
		}
		return v;
	}

	private void add(String sql, Object[] values) {
		sqls.add(sql);
		paras.add(values);
	}

	/** Runs the statements in the manager's transaction. */
	public void executePrepare() {
		for (int i = 0; i < sqls.size(); i++) {
			DebugUtil.debug(sqls.get(i) + " " + java.util.Arrays.toString(paras.get(i)));
			dbm.executePrepareUpdate(sqls.get(i), paras.get(i));
		}
	}
}
