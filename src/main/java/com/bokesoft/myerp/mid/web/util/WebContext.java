package com.bokesoft.myerp.mid.web.util;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** The web tier's contexts: one per request, on the current thread. */
public class WebContext {
	/** The web tier hosts the middle tier, so its own requests run in this JVM. */
	public static void init() {
		Request.TYPE = RequestType.DEFAULT;
	}

	public static IContext getRequestContext(Env env) {
		return new MBillContext(env);
	}

	public static void setContext(IContext context) {
		ContextUtil.set(context);
	}

	/**
	 * Makes the context's Env a guest's (no operator) under the DSN session ID; with none, one
	 * is made from the client ID, the DSN and session 0.
	 */
	public static void initGuestEnv(IContext context, String dsnSessionID) {
		Env env = context.getEnv();
		if (dsnSessionID == null) {
			dsnSessionID = EnvUtil.createDSNSessionID(env.getClientID(), env.getDSN(), 0);
		}
		env.setDSNSessionID(dsnSessionID);
		env.setOperatorID(0);
		env.setUserName("guest");
		context.setAttribute("guest", true);
	}
}
