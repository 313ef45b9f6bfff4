package com.bokesoft.myerp.mid.BillMidLib;

import java.util.ArrayList;
import java.util.List;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTablePropItem;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IBillDocStore;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BKMSysBase.SysAutoNumber;

/**
 * Loads and saves a document's tables (a bill's, or a view's) on the schema. The document store
 * that the settings name (Factories.createBillDocStore) is asked first: an INTERCEPT answer (or a
 * rowset, for one table) stands for the SQL, which is then skipped.
 */
public class MBillDoc {
	public static void loadObject(MBillContext context, BillDocument doc) {
		loadObject(context, doc, null);
	}

	/**
	 * Loads every table that has a filter: its own, the whole bill's (table 0, a filter on the head)
	 * or the bill ID. sPara "tableIndex,rowsPerPage,page" (page from 0) loads one page of that table
	 * (rowsPerPage blank: its grid's rows shown) and sets its page and row counts.
	 */
	public static void loadObject(MBillContext context, BillDocument doc, String sPara) {
		IBillDocStore store = Factories.createBillDocStore(null);
		try {
			if (store == null || store.loadObject(context, doc, sPara) != IntfType.INTERCEPT) {
				load(context, doc, sPara, store);
			}
			if (store != null) {
				store.afterLoadObject(context, doc, sPara);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(store);
		}
	}

	private static void load(MBillContext context, BillDocument doc, String sPara, IBillDocStore store) throws Throwable {
		BillMetaLinkedTable mt = doc.getMetaTable();
		int head = mt.getBillIDTableIndex();
		String[] page = sPara == null ? null : sPara.split(",", -1);
		int pageTable = page == null ? 0 : VarUtil.toInt(page[0]);
		for (int t = 1; t <= mt.GetTableCount(); t++) {
			String filter = derby(mt, t, doc.getTableFilter(t)), whole = derby(mt, head, doc.getTableFilter(0));
			BillMetaTablePropItem p = mt.PropItems.Item(t);
			BillMetaField headID = mt.getBillIDField();
			ArrayList<Object> paras = new ArrayList<Object>();
			StringBuilder where = new StringBuilder();
			if (doc.getBillID() != 0 && p.BillIDField != null) {
				where.append(p.BillIDField.DBColumnName).append("=?");
				paras.add(doc.getBillID());
			} else if (whole.length() > 0 && t == head) {
				where.append('(').append(whole).append(')');
			} else if (whole.length() > 0 && p.BillIDField != null) {
				where.append(p.BillIDField.DBColumnName).append(" in (select ").append(headID.DBColumnName)
						.append(" from ").append(mt.getTableName(head)).append(" h where ").append(whole).append(')');
			}
			if (filter.length() > 0) {
				where.append(where.length() > 0 ? " and " : "").append('(').append(filter).append(')');
			}
			if (where.length() == 0) {
				continue;
			}
			StringBuilder sql = new StringBuilder("select ");
			List<BillMetaField> fields = mt.getTableFields(t);
			for (int i = 0; i < fields.size(); i++) {
				sql.append(i > 0 ? "," : "").append(fields.get(i).DBColumnName);
			}
			String from = " from " + p.TableName + " h where " + where;
			sql.append(from);
			int grid = mt.GetGridIndexByTableIndex(t), rows = grid < 0 ? 0 : mt.getUIGrid(grid).getShowRowCount();
			int size = rows, pageNo = 0;
			if (t == pageTable) {
				size = StringUtil.isBlankOrNull(page[1]) ? rows : VarUtil.toInt(page[1]);
				pageNo = VarUtil.toInt(page[2]);
				RefParameter<Integer> n = new RefParameter<Integer>();
				if (store == null || store.getPageCount(context, doc, size, t, "select count(*)" + from, n) != IntfType.INTERCEPT) {
					BKRowSet count = context.getPrepareResultSet("select count(*)" + from, paras.toArray());
					count.bkFirst();
					n.refValue = count.bkGetInt(1);
				}
				doc.setRowCount(t, n.refValue);
				doc.setPageCount(t, (n.refValue + size - 1) / size);
				sql.append(" offset ? rows fetch next ? rows only");
				paras.add(pageNo * size);
				paras.add(size);
			}
			// the store sees the SQL with its values as ? parameters
			BKRowSet rst = store == null ? null : store.getResultSet(context, doc, grid, t, t != pageTable, pageNo,
					doc.getPageCount(t), size, rows, sql.toString());
			doc.setRst(t, rst != null ? rst : context.getPrepareResultSet(sql.toString(), paras.toArray()));
		}
	}

	/**
	 * Derby compares no integer column with text: in a filter, a quoted whole number compared
	 * with an integer column of the table is written as a number.
	 */
	private static String derby(BillMetaLinkedTable mt, int table, String filter) {
		if (filter == null || filter.indexOf('\'') < 0) {
			return filter == null ? "" : filter;
		}
		for (BillMetaField f : mt.getTableFields(table)) {
			if (f.FieldType == EBillFieldType.ebftInt || f.FieldType == EBillFieldType.ebftItemID) {
				filter = filter.replaceAll("(?i)\\b(" + f.DBColumnName + "\\s*(?:=|<>|!=|<=|>=|<|>)\\s*)'(-?\\d+)'",
						"$1$2");
			}
		}
		return filter;
	}

	/**
	 * Writes the stored tables' changes, the head first. A new bill gets its ID from
	 * SysAutoNumber (named after the head table), and the status its work flow starts with; new
	 * detail rows get the bill ID and a row key of their own (named after their table). New map
	 * rows of a push (rstMapData) go to S_BILLMAP with the saved bill as their target.
	 */
	public static void saveObject(MBillContext context, BillDocument doc) {
		IBillDocStore store = Factories.createBillDocStore(null);
		BKRowSet h = doc.getRst(0);
		boolean isNew = h != null && h.bkFirst() && h.getRowState() == BKRowSet.ROW_INSERTED;
		try {
			if (store == null || store.saveObject(context, doc, isNew) != IntfType.INTERCEPT) {
				save(context, doc);
			}
			if (store != null) {
				store.afterSaveObject(context, doc, isNew);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(store);
		}
	}

	private static void save(MBillContext context, BillDocument doc) {
		BillMetaLinkedTable mt = doc.getMetaTable();
		int head = mt.getBillIDTableIndex();
		BKRowSet headRst = doc.getRst(head);
		int billID = 0;
		if (headRst != null && headRst.bkFirst()) {
			BillMetaField idField = mt.getBillIDField();
			billID = VarUtil.toInt(headRst.bkGetObject(idField.DBColumnName));
			if (billID == 0 && headRst.getRowState() == BKRowSet.ROW_INSERTED) {
				billID = SysAutoNumber.requestID(context, mt.getTableName(head), 1);
				headRst.bkUpdateObject(idField.DBColumnName, billID);
			}
			doc.updateStatus();
		}
		ArrayList<Integer> order = new ArrayList<Integer>();
		order.add(head);
		for (int t = 1; t <= mt.GetTableCount(); t++) {
			if (t != head) {
				order.add(t);
			}
		}
		for (int t : order) {
			BillMetaTablePropItem p = mt.PropItems.Item(t);
			BKRowSet rst = doc.getRst(t);
			if (!p.ForUpdateDB || rst == null) {
				continue;
			}
			BillMetaField pk = p.GetPrimaryField();
			if (t != head) {
				for (rst.bkBeforeFirst(); rst.bkNext();) {
					if (rst.getRowState() != BKRowSet.ROW_INSERTED) {
						continue;
					}
					if (p.BillIDField != null && billID != 0 && VarUtil.toInt(rst.bkGetObject(p.BillIDField.DBColumnName)) == 0) {
						rst.bkUpdateObject(p.BillIDField.DBColumnName, billID);
					}
					if (pk != null && VarUtil.toInt(rst.bkGetObject(pk.DBColumnName)) == 0) {
						rst.bkUpdateObject(pk.DBColumnName, SysAutoNumber.requestID(context, p.TableName, 1));
					}
				}
			}
			context.getDBM().genSQLs(rst, p.TableName, pk.DBColumnName, true, true, true).executePrepare();
			MDictionary.markReferenced(context, doc.getMetaTable(), rst, t);
		}
		BKRowSet map = doc.rstMapData;
		if (map != null) {
			for (map.bkBeforeFirst(); map.bkNext();) {
				if (map.getRowState() == BKRowSet.ROW_INSERTED) {
					context.getDBM().executePrepareUpdate("insert into S_BILLMAP (EDGEKEY, BILLTYPE, BILLID, BILLDTLID, TGTBILLTYPE,"
							+ " TGTBILLID, TGTBILLDTLID, TABLEINDEX, AMOUNT) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
							map.bkGetObject("EdgeKey"), map.bkGetObject("BillType"), map.bkGetObject("BillID"),
							map.bkGetObject("BillDtlID"), mt.Key2ID, billID, map.bkGetObject("TgtBillDtlID"),
							map.bkGetObject("TableIndex"), map.bkGetObject("Amount") });
				}
			}
			map.acceptChanges();
		}
		for (int t : order) {
			if (doc.getRst(t) != null) {
				doc.getRst(t).acceptChanges();
			}
		}
	}
}
