/*
 * A daemon Timer runs a single task that, each period, opens a fresh middle-tier context on the
 * default DSN and asks the web filter's login center to clear dead sessions. Unless the center
 * answers INTERCEPT, the framework's own clearing runs in the same context. The context is
 * completed on success, marked failed on any throwable (which is logged), and closed in every
 * case.
 */
package com.bokesoft.myerp.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.datatype.VarUtil;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.db.DBManager;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.dispatch.IniUtil;
import com.bokesoft.myerp.mid.web.util.WebFilter;

/**
 * Clears the web server's dead sessions every server.login.cleartime seconds (default 60), from
 * the start: the login center's clearDeadSession, else the framework's clearing.
 */
public class LoginTimedTask extends TimerTask {
	private static Timer timer;

	/** Starts the timer once. */
	public static synchronized void init() {
		if (timer == null) {
			String s = SharedBundle.getProperties("server.login.cleartime");
			// The setting goes through VarUtil.toInt, so "90.5" gives 90 and a period of 90000 ms;
			// a blank or non-numeric value falls back to 60 seconds.
			long period = 1000L * (StringUtil.isNumeric(s) ? VarUtil.toInt(s) : 60);
			// The daemon flag keeps the timer thread from holding the JVM open, and delay 0 runs
			// the first clearing at once.
			timer = new Timer("LoginTimedTask", true);
			timer.schedule(new LoginTimedTask(), 0, period);
		}
	}

	private static Env defaultEnv() {
		return EnvUtil.createEnv(EnvUtil.getDefaultDSN(), EnvUtil.getDefaultDBType());
	}

	@Override
	public void run() {
		ILoginCenter lc = WebFilter.getLoginCenter();
		// Without a login center there is nothing to log out, so the tick ends before any context
		// is opened.
		if (lc == null) {
			return;
		}
		MBillContext context = new MBillContext(defaultEnv());
		try {
			if (lc.clearDeadSession(context) != IntfType.INTERCEPT) {
				clearDeadSession(lc, context);
			}
			context.setComplete();
		} catch (Throwable e) {
			context.setFail();
			DebugUtil.error(e);
		} finally {
			context.close();
		}
	}

	/**
	 * The framework's clearing: each session idle longer than LoginUI.ini's [Login] OverTime
	 * seconds (default 60) is logged out through the login center, then its rows are deleted.
	 */
	static void clearDeadSession(ILoginCenter lc, MBillContext context) throws Throwable {
		String s = IniUtil.getLoginUIIni("Login", "OverTime");
		DBManager dbm = context.getDBM();
		// Only three statements are used: sql[2] selects the dead session IDs, sql[0] runs only
		// when S_ModuleLogin exists, and sql[1] always runs last. An OverTime of "120.9" gives
		// 120.
		String[] sql = dbm.getClearDeadSession(StringUtil.isNumeric(s) ? (int) Double.parseDouble(s) : 60);
		BKRowSet rst = dbm.getPrepareResultSet(sql[2], null);
		// The IDs are read out in full before any logout, and each logout gets its own default Env
		// rather than this context.
		List<Integer> dead = new ArrayList<Integer>();
		for (rst.bkBeforeFirst(); rst.bkNext();) {
			dead.add(rst.bkGetInt(1));
		}
		// The context is completed here, before the logouts and deletes; run calls setComplete
		// again after this method returns.
		context.setComplete();
		for (int sessionID : dead) {
			lc.deleteLoginInUI(defaultEnv(), sessionID);
		}
		if (dbm.isExistTable("S_ModuleLogin")) {
			dbm.executePrepareUpdate(sql[0], null);
		}
		dbm.executePrepareUpdate(sql[1], null);
	}
}
