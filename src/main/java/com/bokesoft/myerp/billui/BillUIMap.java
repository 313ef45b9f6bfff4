package com.bokesoft.myerp.billui;

import java.util.ArrayList;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaEdge;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaTablePropItem;
import com.bokesoft.myerp.billmeta.Opt;
import com.bokesoft.myerp.common.EBillFieldType;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.exception.BKError;

/** Pushes (maps) a bill that a viewer shows to the target bill of an edge. */
public class BillUIMap {
	/**
	 * Pushes the array's document (the viewer's bill) along the edge that the operation names: a
	 * new target bill gets a row of its focus table for each chosen row of the source's focus grid
	 * (its Select field set; every row when the grid has none), with the edge's fields copied (the
	 * first pair is the focus amount) and a map row each; it is saved and added to the array.
	 */
	public static void IUISubOperation_Operation(BillViewer viewer, Opt opt, BillDocumentArray docArray, int docIndex) {
		BillDocument src = docArray.getDocument(docIndex);
		BillMetaLinkedTable sm = src.getMetaTable();
		BillMetaEdge edge = BillUIHelp.getBillMetaData().MetaEdgeCollection.Item(opt.OptKey);
		if (edge == null || !edge.SrcBillKey.equalsIgnoreCase(sm.Key)) {
			throw new BKError("no push " + opt.OptKey + " from " + sm.Key);
		}
		BillMetaLinkedTable tm = BillUIHelp.getMetaTable(edge.TgtBillKey);
		BillDocument tgt = new BillDocument(src.getEnv(), tm);
		tgt.reset();
		for (int t = 1; t <= tm.GetTableCount(); t++) {
			if (tm.IsSingleTable(t)) {
				tgt.getRst(t).bkInsertRow();
			}
		}
		int st = edge.getSrcTableIndex(), tt = edge.getTgtTableIndex(), grid = sm.GetGridIndexByTableIndex(st);
		BillMetaField select = null;
		for (BillMetaField f : sm.getDtlFields(grid).values()) {
			select = f.FieldType == EBillFieldType.ebftSelect ? f : select;
		}
		BillMetaTablePropItem sp = sm.PropItems.Item(st);
		ArrayList<String> sk = edge.getSrcFieldKeys(), tk = edge.getTgtFieldKeys();
		BKRowSet rst = tgt.getRst(tt), map = tgt.rstMapData;
		int pushed = 0;
		for (int row = viewer.getFirstDataRow(); row < viewer.getLastDataRow(grid); row++) {
			if (select != null && !VarUtil.toBoolean(viewer.getValue(grid, row, select))) {
				continue;
			}
			if (!tm.IsSingleTable(tt) || pushed > 0) {
				rst.bkInsertRow();
			}
			for (int i = 0; i < sk.size(); i++) {
				BillMetaField f = sm.MetaFields.Item(sk.get(i));
				rst.bkUpdateObject(tm.MetaFields.Item(tk.get(i)).DBColumnName,
						f.GridIndex == grid ? viewer.getValue(grid, row, f) : src.GetFieldValueByObject(f));
			}
			int tgtDtlID = tgt.getPrimaryID(tt, rst.getBookMark());
			map.bkInsertRow();
			map.bkUpdateString("EdgeKey", edge.Key);
			map.bkUpdateInt("BillType", sm.Key2ID);
			map.bkUpdateInt("BillID", VarUtil.toInt(viewer.getValue(grid, row, sp.BillIDField)));
			map.bkUpdateInt("BillDtlID", VarUtil.toInt(viewer.getValue(grid, row, sp.GetPrimaryField())));
			map.bkUpdateInt("TgtBillDtlID", tgtDtlID);
			map.bkUpdateInt("TableIndex", tt);
			map.bkUpdateDouble("Amount", VarUtil.toDouble(viewer.getValue(grid, row, sm.MetaFields.Item(sk.get(0)))));
			pushed++;
		}
		if (pushed == 0) {
			throw new BKError("no rows of " + sm.Key + " are chosen to push");
		}
		BillMidLib.MBillContext_MidSubOperation(tgt, "SaveObject", src.getEnv());
		docArray.Add(tgt);
	}
}
