package com.bokesoft.myerp.common.intf;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKError;

/**
 * The web server's login center (invoke bundle: intf.ILoginCenter). A method that returns
 * IntfType.INTERCEPT has done the work; null lets the framework do its own (WebFilter,
 * LoginTimedTask).
 */
public interface ILoginCenter {
	/** Before each request: gives the context the Env of its session (or a guest's on a login). */
	void setContext(IContext context);

	/** After setContext on each request that is not a login: a lost session throws (UICommand.overSession). */
	IntfType checkSession(IContext context) throws BKError;

	IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable;

	/** Called with the new session ID after a login the framework did. */
	void doAfterLogin(IContext context, Integer sessionID) throws Throwable;

	IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable;

	/** Logs the session out outside a request (dead sessions). */
	void deleteLoginInUI(Env env, int sessionID) throws Throwable;

	void delCacheEnv(String serverID, String SID);

	/** Binds the Env cached under key "SID;serverID" (a login done on another server) to this session. */
	void setDSNSessionID(HttpServletRequest req, HttpServletResponse res, String key);

	/** The DSNs the login page offers, as XML. */
	String retrieveDSNList(IContext context);

	/** On LoginTimedTask's timer, in a context of the default DSN. */
	IntfType clearDeadSession(IContext context) throws Throwable;
}
