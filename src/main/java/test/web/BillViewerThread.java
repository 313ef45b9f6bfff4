/*
 * A worker started by BillViewerCreator. It opens a viewer on the shared meta table, loads
 * defaults, lays the viewer out, renders it to JSON and records its view ID in the creator's
 * shared list. When the list holds 4000 IDs it sets the creator's stop flag. Whether it succeeds
 * or fails, it gives back its semaphore permit so the creator can start another thread.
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
import com.bokesoft.myerp.mid.web.util.WebContext;

class BillViewerThread extends Thread {
	final BillViewerCreator creator;
	private final MBillContext context;
	private final Env env;
	private final BillMetaLinkedTable metaTable;
	BillViewerThread(BillViewerCreator creator, MBillContext context, Env env,
			BillMetaLinkedTable table) {
		super();
		this.creator = creator;
		this.context = context;
		// An Env of its own, so that its context ID is this thread's.
		this.env = new Env();
		this.env.copyFrom(env);
		this.metaTable = table;
	}
	@Override
	public void run() {
		try {
			// Cleared again in finally, so the context set here does not outlive this run.
			WebContext.setContext(context);
			
			BillDocument billdoc = new BillDocument(env, metaTable);
			BillViewer ui = new BillViewer(App.getGlobalViewerMgr(), billdoc);
			//加载默认值
			BillMidLib.MBillContext_MidSubOperation(billdoc, "LoadObject", context.getEnv());
			
			ui.setValue("HCorpID", Double.valueOf(Math.random() * 10000).intValue());
			
			// The random context ID goes into this thread's own Env copy, leaving the creator's
			// Env unchanged.
			env.setContextID(Math.random() + "");
			//显示并进行布局
			ui.showBill(false, false);
			ui.show(false, false);
			
			//输出JSON
			UICommand.billViewer2Json(context, ui);

			// vids is shared by every worker; the contains check and the add happen under its
			// lock, so a view ID is stored at most once.
			synchronized (creator.vids) {
				if (!creator.vids.contains(ui.getViewID())) {
					creator.vids.add(ui.getViewID());
				}
			}
			// Once 4000 distinct IDs are recorded, stopcreate ends the creator's loop; threads
			// already running still finish their own runs.
			if (creator.vids.size() < 4000) {
				System.out.println("++++++++++++++++++++++" + creator.vids.size());
			} else {
				creator.stopcreate = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			WebContext.setContext(null);
			// Released after success and failure alike; without it the creator would block for
			// good once every permit was taken.
			creator.running.release();
		}
	}
}
