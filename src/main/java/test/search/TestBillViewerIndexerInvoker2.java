/*
 * Sends a bill viewer's document to a search service as an addindex request, and forwards queries
 * as a search request; both requests are built by TestSearchRequest against the same dispatch
 * class name. invokeAddIndex gathers field values into a JSON attribute object and a space-joined
 * text, then passes ten values as string parameters in a fixed order. invokeSearchIndex passes its
 * parameters unchanged and returns the reply text.
 */
package test.search;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaField;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.IBillViewerIndexerInvoker;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.thread.ThreadPoolUtil;

import net.sf.json.JSONObject;

/**
 * An indexer invoker that goes through the search dispatch (TestSearchRequest's requests, to
 * server.soa.seservers or this JVM): a viewer's bill is sent as addindex's parameters (its head
 * values as the attributes), a query as "search".
 */
public class TestBillViewerIndexerInvoker2 implements IBillViewerIndexerInvoker {
	private static final String DISPATCH = "yigo.soa.se.SearchSOADispatch";

	@Override
	public void invokeAddIndex(BillViewer viewer, boolean sync) {
		BillDocument doc = viewer.getBillDocument();
		BillMetaLinkedTable mt = doc.getMetaTable();
		JSONObject attrs = new JSONObject();
		StringBuilder content = new StringBuilder();
		for (BillMetaField f : mt.MetaFields.values()) {
			// Only fields with a negative grid index are read. Other fields give null and are
			// skipped, and so are fields whose value is null.
			Object v = f.getGridIndex() < 0 ? doc.GetFieldValueByObject(f) : null;
			if (v != null) {
				// Keys are upper-cased, so a field keyed "BillNo" becomes the attribute "BILLNO".
				attrs.put(f.Key.toUpperCase(), VarUtil.toString(v));
				content.append(v).append(' ');
			}
		}
		// A bill ID of 0 on the document falls back to the value held in the table's bill ID
		// field.
		int billID = doc.getBillID() != 0 ? doc.getBillID() : VarUtil.toInt(doc.GetFieldValueByObject(mt.getBillIDField()));
		// BillNo is read only when the table defines that field; otherwise an empty string is
		// sent.
		Object billNo = mt.MetaFields.Item("BillNo") == null ? "" : doc.GetFieldValueByKey("BillNo");
		// Index i in this array becomes parameter i of the request, so the order here is the order
		// the dispatch receives.
		Object[] datas = { "false", "false", doc.getTableFilter(0), doc.getMetaKey(), mt.Caption, billID,
				VarUtil.toString(billNo), content.toString(), "#", attrs.toString() };
		Request request = new TestSearchRequest().createRequest("se", "addindex", DISPATCH, viewer.getEnv(), false);
		for (int i = 0; i < datas.length; i++) {
			request.addPara(i, VarUtil.toString(datas[i]));
		}
		request.addReturnString();
		if (sync) {
			request.request();
		} else {
			// Without sync, the request runs on the thread pool and this method returns at once;
			// the reply is never read.
			ThreadPoolUtil.execute(request::request);
		}
	}

	@Override
	public String invokeSearchIndex(Env env, Object[] paras, boolean sync) {
		Request request = new TestSearchRequest().createRequest("se", "search", DISPATCH, env, false);
		for (int i = 0; i < paras.length; i++) {
			request.addPara(i, paras[i]);
		}
		request.addReturnString();
		request.request();
		// The reply was declared a string by addReturnString, which is why the cast holds.
		return (String) request.getReturnValue();
	}
}
