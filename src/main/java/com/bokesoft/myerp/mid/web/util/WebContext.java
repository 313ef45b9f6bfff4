package com.bokesoft.myerp.mid.web.util;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.DevEnv;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;

/** The web tier's contexts: one per request, on the current thread. */
public class WebContext {
	/** The web tier hosts the middle tier, so its own requests run in this JVM; its viewers are web viewers (no window). */
	public static void init() {
		Request.TYPE = RequestType.DEFAULT;
		if (com.bokesoft.myerp.core.App.getGlobalViewerMgr() == null) {
			com.bokesoft.myerp.core.App.setViewerMgr(com.bokesoft.myerp.mid.web.billui.WebBillViewerMgr.instance());
		}
	}

	/** A context for the Env; within a web request it holds the request's servlet request and response. */
	public static IContext getRequestContext(Env env) {
		IContext cur = ContextUtil.get();
		if (cur instanceof WebRequestContext) {
			WebRequestContext w = (WebRequestContext) cur;
			return new WebRequestContext(env, (HttpServletRequest) w.getRequest(), w.getResponse());
		}
		return new MBillContext(env);
	}

	public static void setContext(IContext context) {
		ContextUtil.set(context);
	}

	/** The thread's context outside a web request. */
	public static void setLocalContext(IContext context) {
		ContextUtil.set(context);
	}

	/**
	 * Makes the context's Env (a DevEnv when it has none) a guest's on the DSN: the client of the
	 * DSN session ID (a new one when null) with session 0, no operator, role or corporation.
	 */
	public static void initGuestEnv(IContext context, String dsnSessionID, String dsn) {
		if (context.getEnv() == null) {
			context.setEnv(new DevEnv());
		}
		Env env = context.getEnv();
		String clientID = dsnSessionID == null ? UUID.randomUUID().toString().replace("-", "")
				: StringUtil.split(dsnSessionID, "|")[0];
		env.setDSN(dsn);
		env.setDBType(EnvUtil.getDBTypeByDSN(dsn));
		env.setDSNSessionID(EnvUtil.createDSNSessionID(clientID, dsn, 0));
		env.setOperatorID(0);
		env.setRoleID(0);
		env.setCorpID(0);
		env.setUserName("guest");
		context.setAttribute("guest", true);
	}

	/**
	 * After a logout: the web request's HTTP session (and so the Env it held) is dropped, and the
	 * client's cookie gets its guest DSN session ID (session 0).
	 */
	public static void dealClearSession(IContext context, Env env, String clientID) {
		HttpServletRequest r = (HttpServletRequest) context.getRequest();
		HttpSession s = r == null ? null : r.getSession(false);
		if (s != null) {
			s.invalidate();
		}
		context.setCookie(ContextUtil.SID_COOKIE, EnvUtil.createDSNSessionID(clientID, env.getDSNWithNoPrefix(), 0));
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
