package com.bokesoft.myerp.mid.web.util;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.bokesoft.myerp.cloud.LoginTimedTask;
import com.bokesoft.myerp.common.ByteUtil;
import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.RefParameter;
import com.bokesoft.myerp.common.RttiUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.midproxy.DevEnv;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.midproxy.Request;
import com.bokesoft.myerp.common.midproxy.RequestType;
import com.bokesoft.myerp.common.midproxy.Response;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BKMSysBase.SysLoginV8;
import com.bokesoft.myerp.mid.proxy.core.MidSrvRFC;
import com.bokesoft.myerp.mid.BillMidLib.MBillMetaData;
import com.bokesoft.myerp.mid.dispatch.DispatchCenter;
import com.bokesoft.myerp.mid.web.billui.UICommand;

/**
 * The web app's entry to the middle tier: a POST to REQUEST_PATH carries a serialized
 * Request.Call (HttpRequestImpl) and gets the serialized Response. With a login center
 * (invoke bundle: intf.ILoginCenter) every other request goes through it (see serve); without
 * one they go on.
 */
public class WebFilter implements Filter {
	public static final String REQUEST_PATH = "/request";
	public static final String CONTENT_TYPE = "application/x-java-serialized-object";
	/** The web client's requests besides ContextUtil.LOGIN_PATH: the DSN list (before a login), logout, the session's state. */
	public static final String DSNLIST_PATH = "/login/dsnlist", LOGOUT_PATH = "/logout", SESSION_PATH = "/session";
	private static ILoginCenter loginCenter;
	private static boolean loginCenterRead;

	/** The configured login center, made once; null when none is set. */
	public static synchronized ILoginCenter getLoginCenter() {
		if (!loginCenterRead) {
			String cls = SharedBundle.getInvoke().getProperty("intf.ILoginCenter");
			loginCenter = cls == null ? null : (ILoginCenter) RttiUtil.instance(cls.trim());
			loginCenterRead = true;
		}
		return loginCenter;
	}

	/** Prepares the middle tier: its own requests run in this JVM, and the metadata is loaded. */
	public static void init() {
		Request.TYPE = RequestType.DEFAULT;
		MBillMetaData.getBillMetaData();
	}

	/** In the web server: the middle tier runs here; with a login center, dead sessions are cleared on a timer. */
	@Override
	public void init(FilterConfig filterConfig) {
		init();
		App.setWebMid(true);
		if (getLoginCenter() != null) {
			LoginTimedTask.init();
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest r = (HttpServletRequest) request;
		if ("POST".equals(r.getMethod()) && r.getRequestURI().equals(r.getContextPath() + REQUEST_PATH)) {
			byte[] b = answer(ByteUtil.getBytes(request.getInputStream()));
			response.setContentType(CONTENT_TYPE);
			response.setContentLength(b.length);
			response.getOutputStream().write(b);
		} else if (getLoginCenter() != null) {
			serve(getLoginCenter(), r, (HttpServletResponse) response, chain);
		} else if (r.getRequestURI().equals(r.getContextPath() + UICommand.PATH)) {
			UICommand.answer(r, (HttpServletResponse) response);
		} else {
			chain.doFilter(request, response);
		}
	}

	/**
	 * A web client's request through the login center, in a context of its own on the thread
	 * (a guest Env of the default DSN until the center gives one): a ContextUtil.DSN_KEY parameter
	 * ("SID;serverID") first binds a session made elsewhere (setDSNSessionID), and the cookie
	 * takes its SID; then setContext and,
	 * but for a login, checkSession. A login, a logout, the DSN list and the session's state are
	 * answered here (LOGIN_PATH etc.), anything else goes on. A lost session gets what the center
	 * wrote (its login page), else 401; an error the user is told of (BKError) 403 and its
	 * message, another 500 and its message.
	 */
	private static void serve(ILoginCenter lc, HttpServletRequest req, HttpServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		req.setCharacterEncoding("UTF-8");
		WebRequestContext ctx = new WebRequestContext(
				EnvUtil.createEnv(EnvUtil.getDefaultDSN(), EnvUtil.getDefaultDBType()), req, res);
		IContext old = ContextUtil.get();
		ContextUtil.set(ctx);
		try {
			if (req.getParameter(ContextUtil.DSN_KEY) != null) {
				lc.setDSNSessionID(req, res, req.getParameter(ContextUtil.DSN_KEY));
				ctx.setCookie(ContextUtil.SID_COOKIE, ContextUtil.getDSNSessionID(ctx));
			}
			lc.setContext(ctx);
			String path = req.getRequestURI().substring(req.getContextPath().length());
			if (DSNLIST_PATH.equals(path)) {
				ctx.write(lc.retrieveDSNList(ctx));
			} else if (ContextUtil.isDoLogin(ctx)) {
				login(lc, ctx);
			} else {
				lc.checkSession(ctx);
				Env env = ctx.getEnv();
				if (env.getSessionID() > 0) {
					ctx.getDBM().executePrepareUpdate("update S_LOGIN set ACTIVETIME=? where SESSIONID=?",
							new Object[] { new Timestamp(System.currentTimeMillis()), env.getSessionID() });
				}
				if (LOGOUT_PATH.equals(path)) {
					logout(lc, ctx);
				} else if (UICommand.PATH.equals(path)) {
					UICommand.answer(ctx);
				} else if (SESSION_PATH.equals(path)) {
					ctx.write("SID=" + env.getDSNSessionID() + ";operatorID=" + env.getOperatorID() + ";user="
							+ env.getUserName() + ";roleID=" + env.getRoleID() + ";corpID=" + env.getCorpID());
				}
			}
			ctx.setComplete();
			if (!ctx.isWritten() && !res.isCommitted()) {
				chain.doFilter(req, res);
			}
		} catch (SessionOverError e) {
			ctx.setFail();
			if (!ctx.isWritten()) {
				res.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
			}
		} catch (Throwable e) {
			ctx.setFail();
			DebugUtil.error(e);
			res.resetBuffer();
			res.setStatus(e instanceof BKError ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			res.setContentType("text/plain;charset=UTF-8");
			res.getWriter().write(String.valueOf(e.getMessage()));
		} finally {
			ctx.close();
			ContextUtil.set(old);
		}
	}

	/**
	 * The login (LoginInfo.of: user, password, roleID, corpID, ...): the center's login; when it
	 * does not intercept, the framework's (SysLoginV8) on the context's Env and then the center's
	 * doAfterLogin (MidSrvRFC.RFC_LISTENER is told of its login). The session is recorded in S_LOGIN (WSID: its DSN session ID), the client's
	 * cookie gets the DSN session ID, and that is the answer.
	 */
	private static void login(ILoginCenter lc, WebRequestContext ctx) throws Throwable {
		LoginInfo info = LoginInfo.of(ctx);
		Env env = ctx.getEnv();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (lc.login(ctx, info) != IntfType.INTERCEPT) {
			RefParameter<Integer> optID = new RefParameter<Integer>();
			RefParameter<String> userName = new RefParameter<String>();
			int sessionID = SysLoginV8.Login(ctx, info.getUserCode(), info.getPassword(), optID, userName,
					env.getDSNWithNoPrefix(), info.getCorpID(), ctx.getRemoteAddr(), 0, env.getDBType(),
					info.getComputerName(), 0, false, false);
			String SID = EnvUtil.createDSNSessionID(env.getClientID(), env.getDSNWithNoPrefix(), sessionID);
			if (MidSrvRFC.RFC_LISTENER != null) {
				MidSrvRFC.RFC_LISTENER.login(ctx, SID);
			}
			env.setDSNSessionID(SID);
			env.setOperatorID(optID.refValue);
			env.setUserName(userName.refValue);
			env.setRoleID(info.getRoleID());
			env.setCorpID(info.getCorpID());
			ctx.getDBM().executePrepareUpdate("update S_LOGIN set WSID=?, ACTIVETIME=? where SESSIONID=?",
					new Object[] { env.getDSNSessionID(), now, sessionID });
			ctx.setComplete();
			lc.doAfterLogin(ctx, sessionID);
		} else if (ctx.getDBM().executePrepareUpdate("update S_LOGIN set WSID=?, ACTIVETIME=? where SESSIONID=?",
				new Object[] { env.getDSNSessionID(), now, env.getSessionID() }) == 0) {
			ctx.getDBM().executePrepareUpdate("insert into S_LOGIN (SESSIONID, OPERATORID, DSN, CORPID, REMOTEADDR,"
					+ " COMPUTERNAME, LOGINTIME, ACTIVETIME, WSID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { env.getSessionID(), env.getOperatorID(), env.getDSNWithNoPrefix(), env.getCorpID(),
							ctx.getRemoteAddr(), info.getComputerName(), now, now, env.getDSNSessionID() });
		}
		ctx.setCookie(ContextUtil.SID_COOKIE, env.getDSNSessionID());
		ctx.write(env.getDSNSessionID());
	}

	/**
	 * The center's logout of the session; when it does not intercept, the framework's: the S_LOGIN
	 * row and the cached Env go, and the context gets the client's guest Env (WebContext).
	 */
	private static void logout(ILoginCenter lc, WebRequestContext ctx) throws Throwable {
		Env env = ctx.getEnv();
		String SID = env.getDSNSessionID();
		if (lc.logout(ctx, new Integer[] { env.getSessionID() }) != IntfType.INTERCEPT) {
			ctx.getDBM().executePrepareUpdate("delete from S_LOGIN where SESSIONID=?",
					new Object[] { env.getSessionID() });
			HttpSession s = ((HttpServletRequest) ctx.getRequest()).getSession(false);
			lc.delCacheEnv(s == null ? null : s.getId(), SID);
			ctx.setEnv(new DevEnv());
			WebContext.initGuestEnv(ctx, SID, env.getDSNWithNoPrefix());
			WebContext.dealClearSession(ctx, ctx.getEnv(), ctx.getEnv().getClientID());
		}
		if (!ctx.isWritten()) {
			ctx.write("logout");
		}
	}

	/** Runs a serialized call; the serialized Response (an answer that can't be serialized is sent as its error). */
	public static byte[] answer(byte[] call) {
		Response r = DispatchCenter.execute((Request.Call) ByteUtil.toObject(call));
		try {
			return ByteUtil.toBytes(r);
		} catch (BKException e) {
			Response failed = new Response();
			failed.error = new BKException("the answer can't be sent: " + e.getMessage());
			return ByteUtil.toBytes(failed);
		}
	}
}
