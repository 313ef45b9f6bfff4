package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** Puts bills into the search index (Factories.createBillDocIndexerInvoker). */
public interface IBillDocIndexerInvoker {
	/** Indexes the loaded bill: its key, its ID and its head's values (a bill indexed again is replaced). */
	void invokeAddIndex(MBillContext context, BillDocument doc);
}
