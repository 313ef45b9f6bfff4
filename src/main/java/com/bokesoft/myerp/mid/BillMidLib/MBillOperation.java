package com.bokesoft.myerp.mid.BillMidLib;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillDocumentArray;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaWFResult;
import com.bokesoft.myerp.billmeta.BillMetaWorkFlowItem;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.exception.BKException;

/** The server side of core.BillMidLib and core.BKMSysBase, called through the core dispatch. */
public class MBillOperation {
	/** LoadObject or SaveObject (any letter case) on the document of the string; gives it back. */
	public static String midSubOperation(MBillContext context, String sDoc, String optKey) {
		BillDocument doc = new BillDocument(context.getEnv());
		doc.loadFromStr(context.getBillMetaData(), sDoc);
		if (optKey.equalsIgnoreCase("LoadObject")) {
			MBillDoc.loadObject(context, doc);
		} else if (optKey.equalsIgnoreCase("SaveObject")) {
			MBillDoc.saveObject(context, doc);
		} else {
			throw new BKException("unknown operation " + optKey);
		}
		return doc.saveToStr();
	}

	/**
	 * ViewBill loads each document of the array; a work-flow operation moves each bill from the
	 * step's status to its first result's and saves it. Gives the array back. nOpt: the caller's
	 * operation kind; each key decides alone here.
	 */
	public static String midOperation(MBillContext context, String optKey, int nOpt, String sDocArray) {
		BillDocumentArray array = new BillDocumentArray(context.getEnv(), context.getBillMetaData(), sDocArray);
		for (int i = 0; i < array.size(); i++) {
			BillDocument doc = array.getDocument(i);
			if (doc == null) {
				continue;
			}
			BillMetaLinkedTable mt = doc.getMetaTable();
			if (optKey.equalsIgnoreCase("ViewBill")) {
				MBillDoc.loadObject(context, doc);
				continue;
			}
			BillMetaWorkFlowItem item = mt.MetaWorkFlow == null ? null : mt.MetaWorkFlow.getItemByOpt(optKey);
			if (item == null) {
				throw new BKException("unknown operation " + optKey + " for " + mt.Key);
			}
			String statusKey = mt.MetaWorkFlow.StatusFieldKey;
			int status = VarUtil.toInt(doc.GetFieldValueByKey(statusKey));
			if (status != statusValue(context, item.StatusKey)) {
				throw new BKException(optKey + ": " + mt.Key + " is not in status " + item.StatusKey);
			}
			String next = ((BillMetaWFResult) item.Item(0)).NextStatusKey;
			doc.SetFieldValueByKey(statusKey, statusValue(context, next));
			MBillDoc.saveObject(context, doc);
		}
		return array.saveToStr();
	}

	private static int statusValue(MBillContext context, String key) {
		return context.getBillMetaData().getStatusCollection().Item(key).Value;
	}

	public static BKRowSet dbQuery(MBillContext context, String sql) {
		return context.getDBM().getResultSet(sql);
	}
}
