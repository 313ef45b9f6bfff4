package test.web;

import com.bokesoft.myerp.common.EnvUtil;

import java.text.NumberFormat;

/**
 * Fixed per-thread test data for 100 threads: a session ID and user code per index, plus thread
 * slots that startAllThreads starts in index order.
 */
public class WebTestData {
	public static final int THREAD_COUNT = 100;
	
	public static final String[] sids = new String[THREAD_COUNT];
	public static final String[] userCodes = new String[THREAD_COUNT];
	public static final Thread[] threads = new Thread[THREAD_COUNT];
	
	static {
		NumberFormat numFmt = NumberFormat.getIntegerInstance();
		numFmt.setMinimumIntegerDigits(3);
		try {
			for (int i = 0; i < THREAD_COUNT; i++) {
				// E.g. index 7 gives SID_7, then the default DSN from EnvUtil, then 0, joined by
				// vertical bars.
				sids[i] = "SID_" + i + "|" + EnvUtil.getDefaultDSN() + "|0";
				userCodes[i] = "administrator";
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static void startAllThreads() {
		for (int i=0;i<THREAD_COUNT;i++) {
			// Every slot must hold a thread first; an empty slot throws NullPointerException and
			// leaves the later threads unstarted.
			threads[i].start();
		}		
	}
}
