package test.web;

import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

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
	/**
	 * The viewer threads that may run at once: each takes a permit before it starts and gives it
	 * back when it ends.
	 */
	final Semaphore running = new Semaphore(Runtime.getRuntime().availableProcessors() * 2);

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
		// A new thread starts on each pass, once a running one has ended, until some viewer
		// thread sets stopcreate.
		while (!stopcreate) {
			running.acquireUninterruptibly();
			new BillViewerThread(this, context, env, metaTable).start();
		}
	}
}
