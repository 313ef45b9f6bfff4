/*
 * Sends indexing and search requests to the SearchIndex of the document's or caller's DSN. Adding
 * from a viewer runs on the thread pool unless sync is set; adding from a bill context and
 * searching run on the calling thread.
 */
package com.bokesoft.myerp.soa.se;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IBillDocIndexerInvoker;
import com.bokesoft.myerp.common.intf.IBillViewerIndexerInvoker;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** The default indexer invokers: the search index of the document's DSN, in this JVM. */
public class IndexerInvoker implements IBillDocIndexerInvoker, IBillViewerIndexerInvoker {
	@Override
	public void invokeAddIndex(MBillContext context, BillDocument doc) {
		SearchIndex.addBill(doc);
	}

	@Override
	public void invokeAddIndex(BillViewer viewer, boolean sync) {
		// The document is taken from the viewer now, so a background add indexes the document the
		// viewer held at the call.
		BillDocument doc = viewer.getBillDocument();
		if (sync) {
			SearchIndex.addBill(doc);
		} else {
			ThreadPoolUtil.execute(() -> SearchIndex.addBill(doc));
		}
	}

	@Override
	public String invokeSearchIndex(Env env, Object[] paras, boolean sync) {
		// paras[0] is the query JSON that SearchIndex.search parses; the answer is its JSON
		// string.
		return SearchIndex.of(env).search(VarUtil.toString(paras[0]));
	}
}
