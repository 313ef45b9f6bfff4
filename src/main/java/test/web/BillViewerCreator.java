package test.web;

import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import java.util.List;
import java.util.Vector;

/**
 * Keeps starting viewer threads until enough distinct views have been created.
 */
class BillViewerCreator extends Thread {
	/**
	 * A Vector so that many viewer threads can add view IDs at once.
	 */
	final List<Object> vids = new Vector<Object>();
	/**
	 * volatile so the loop in run sees the stop flag set by a viewer thread.
	 */
	volatile boolean stopcreate = false;

	private final MBillContext context;
	private final Env env;
	private final BillMetaLinkedTable metaTable;

	BillViewerCreator(MBillContext context, Env env, BillMetaLinkedTable table) {
		super();
		this.context = context;
		this.env = env;
		this.metaTable = table;
	}

	@Override
	public void run() {
		// A new thread starts on each pass, with no wait, until some viewer thread sets
		// stopcreate.
		while (!stopcreate) {
			new BillViewerThread(this, context, env, metaTable).start();
		}
	}
}
