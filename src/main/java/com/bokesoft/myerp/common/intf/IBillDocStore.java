package com.bokesoft.myerp.common.intf;

import java.io.Closeable;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.rowset.BKRowSet;

/**
 * A document store that MBillDoc asks before its own SQL (intf.IBillDocStore in the invoke bundle,
 * none by default): an answer of IntfType.INTERCEPT (or a rowset) means the store did the work.
 * One store serves one load or save and is closed after it.
 */
public interface IBillDocStore extends Closeable {
	IntfType loadObject(IContext context, BillDocument billdoc, String sPara) throws Throwable;

	void afterLoadObject(IContext context, BillDocument billdoc, String sPara) throws Throwable;

	/** The rows of one table (sSQL: the query MBillDoc would run); null lets MBillDoc run it. */
	BKRowSet getResultSet(IContext context, BillDocument billdoc, int nGridIndex, int nTableIndex, boolean bAllData,
			int nCurPage, int nPageCount, int nShowRowCount, int nViewLineCount, String sSQL) throws Throwable;

	/** On INTERCEPT, lID holds the row count of the paged table (sSQL: MBillDoc's count query). */
	IntfType getPageCount(IContext context, BillDocument billdoc, int nShowRowCount, int nTableIndex, String sSQL,
			RefParameter<Integer> lID) throws Throwable;

	/** b: the bill is new. */
	IntfType saveObject(IContext context, BillDocument billdoc, boolean b) throws Throwable;

	void afterSaveObject(IContext context, BillDocument billdoc, boolean b) throws Throwable;
}
