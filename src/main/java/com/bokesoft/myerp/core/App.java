package com.bokesoft.myerp.core;

import com.bokesoft.myerp.billmeta.BillMetaLinkedTable;
import com.bokesoft.myerp.billmeta.BillMetaUtil;
import com.bokesoft.myerp.billui.IBillViewerMgr;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.midproxy.Env;

/** The client application's state: its Env (the session it works in), its viewer manager. */
public class App {
	private static Env globalEnv;
	private static IBillViewerMgr viewerMgr;

	/** Starts the client on the default DSN with a guest session (no operator yet). */
	public static synchronized void init(Object arg) {
		Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
		env.setDSNSessionID(EnvUtil.createDSNSessionID(env.getClientID(), env.getDSN(), 0));
		env.setUserName("guest");
		globalEnv = env;
	}

	public static synchronized Env getGlobalEnv() {
		if (globalEnv == null) {
			init(null);
		}
		return globalEnv;
	}

	/** Sets the Env after a login. */
	public static synchronized void setGlobalEnv(Env env) {
		globalEnv = env;
	}

	/** The Env that calls of the client run with. */
	public static Env getEnv(Object arg) {
		return getGlobalEnv();
	}

	public static BillMetaLinkedTable getMetaTable(String key) {
		return BillMetaUtil.getMetaTable(key);
	}

	public static void setViewerMgr(IBillViewerMgr mgr) {
		viewerMgr = mgr;
	}

	public static IBillViewerMgr getGlobalViewerMgr() {
		return viewerMgr;
	}
}
