/*
 * Builds a request context for test runs: both login methods set global flags for non-session
 * debug use and create an Env on the default DSN. Each then registers the context with WebContext
 * and starts a guest environment on it. The two methods differ only in the session ID passed to
 * initGuestEnv.
 */
package test;

import com.bokesoft.myerp.common.DataConstant;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.ui.JCentererDialog;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.web.util.WebContext;

public class TestContext {

	public static MBillContext getContext() {
		return TestContext.login();
	}

	public final static MBillContext login() {
		WebContext.init();
		// These are static flags, so they stay set for every later caller in the JVM.
		DataConstant.USESESSION = false;
		DataConstant.ISDEBUG = true;
		JCentererDialog.setViewerMgr(null);
		try {
			Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
			IContext context = WebContext.getRequestContext(env);
			context.setAttribute("noAlert", true);
			WebContext.setContext(context);
			WebContext.initGuestEnv(context, null);
			// The cast and any earlier failure fall inside the try, so errors leave through
			// BKException.dealEx.
			return (MBillContext) context;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	public final static MBillContext login2() {
		WebContext.init();
		DataConstant.USESESSION = false;
		DataConstant.ISDEBUG = true;
		JCentererDialog.setViewerMgr(null);
		try {
			Env env = EnvUtil.createEnv(EnvUtil.getDefaultDSN());
			IContext context = WebContext.getRequestContext(env);
			context.setAttribute("noAlert", true);
			WebContext.setContext(context);
			// Unlike login, this passes a session ID built from an empty first part, the default
			// DSN and 0 instead of null.
			String DSNSessionID = EnvUtil.createDSNSessionID("",
					EnvUtil.getDefaultDSN(), 0);
			WebContext.initGuestEnv(context, DSNSessionID);
			return (MBillContext) context;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

}
