/*
 * Logs in, builds a bill document on the "Desktop" meta table and wraps it in a viewer that has no
 * viewer manager. It then runs the viewer's entry UI operation and prints four identifiers of the
 * viewer that operation returns.
 */
package test.ui;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.intf.IContext;

import test.TestContext;

public class TestUI {
	public static void main(String[] args) throws Throwable {
		IContext context = TestContext.login();
		BillDocument doc = new BillDocument(context.getEnv(), BillMetaUtil.getMetaTable("Desktop"));
		BillViewer bv = new BillViewer(null, doc);
		
		// The IDs below are read from the viewer returned by the entry operation, not from bv.
		BillViewer currBv = bv.getUIOperationCenter().getEntryUIOperation().doOpt(bv);
		System.out.println(currBv.getDSNSessionID());
		System.out.println(currBv.getClientID());
		System.out.println(currBv.getEnv().getSessionID());
		System.out.println(currBv.getViewID());
	}

}
