/*
 * Logs in and starts a BillViewerCreator on the haiyunbaojiaView meta table. The creator keeps
 * opening viewers on worker threads until 4000 distinct view IDs exist. test2 performs one such
 * viewer run on the calling thread and then checks the viewer out of WebBillViewerContainer by
 * client, context and view ID; main does not call test2.
 */
package test.web;

import com.bokesoft.myerp.billmeta.BillDocument;
import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billui.BillViewer;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.core.BillMidLib;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.web.billui.UICommand;
import com.bokesoft.myerp.mid.web.billui.WebBillViewerContainer;

import test.TestContext;

public class TestLargerMemory {

	public static void main(String[] args) throws Throwable {
		MBillContext context = TestContext.login();
		
		context.setFail();
		
		// main returns as soon as the creator thread has started; the viewers are built on other
		// threads.
		test(context);
	}
	
	static void test2(MBillContext context) throws Throwable {
		Env env = context.getEnv();
		BillMetaLinkedTable metaTable = context.getMetaTable("haiyunbaojiaView");
		
		BillDocument billdoc = new BillDocument(env, metaTable);
		BillViewer ui = new BillViewer(App.getGlobalViewerMgr(), billdoc);
		//加载默认值
		BillMidLib.MBillContext_MidSubOperation(billdoc, "LoadObject", context.getEnv());
		
		ui.setValue("HCorpID", Double.valueOf(Math.random() * 10000).intValue());
		
		// The context ID is changed before layout, and the checkout below asks for the context ID
		// as it stands after this change.
		env.setContextID(Math.random() + "");
		//显示并进行布局
		ui.showBill(false, false);
		ui.show(false, false);
		
		//输出JSON
		UICommand.billViewer2Json(context, ui);

		// When the checkout finds no viewer for this client, context and view ID it yields null
		// and the print is skipped.
		ui = (BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(env.getClientID(), env.getContextID(false), ui.getViewID());
		if (ui != null) {
			System.out.println("***********************" + ui.getValue("HCorpID"));
		}
		// Drops the last reference this method holds to the checked-out viewer.
		ui = null;
	}

	private static void test(MBillContext context) throws Throwable {
		Env env = context.getEnv();
		BillMetaLinkedTable metaTable = context.getMetaTable("haiyunbaojiaView");
		
		// The creator shares this context's Env; each worker copies it, so the workers' random
		// context IDs do not touch it.
		new BillViewerCreator(context, env, metaTable).start();			
	}

}
