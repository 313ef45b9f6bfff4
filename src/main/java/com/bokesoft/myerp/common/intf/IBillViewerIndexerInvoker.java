package com.bokesoft.myerp.common.intf;

import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.midproxy.Env;

/** Indexes the bill a viewer shows and queries the search index (Factories.createBillViewerIndexerInvoker). */
public interface IBillViewerIndexerInvoker {
	/** Indexes the viewer's bill; sync false leaves the work to the thread pool. */
	void invokeAddIndex(BillViewer viewer, boolean sync);

	/**
	 * paras[0]: the query JSON {q:"lucene query", pagesize:n, currpage:first row}; paras[1]: a task
	 * ID or "#". Gives {"success":..,"totalHit":..,"pageCount":..,"docs":[{stored fields}]}; sync: wait
	 * for the answer (a query always does).
	 */
	String invokeSearchIndex(Env env, Object[] paras, boolean sync);
}
