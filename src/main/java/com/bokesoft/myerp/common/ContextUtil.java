package com.bokesoft.myerp.common;

import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import com.bokesoft.myerp.common.intf.IContext;

/** The context of the current thread, and what a web request's context tells of the client. */
public class ContextUtil {
	/** The web client's login request (under the context path); its cookie holding the DSN session ID. */
	public static final String LOGIN_PATH = "/login", SID_COOKIE = "MAP_DOM_SID";
	/** The parameter "SID;serverID" of a session made on another server, that this request joins. */
	public static final String DSN_KEY = "dsnkey";
	private static final ThreadLocal<IContext> CURRENT = new ThreadLocal<IContext>();

	public static void set(IContext context) {
		CURRENT.set(context);
	}

	public static IContext get() {
		return CURRENT.get();
	}

	private static HttpServletRequest request(IContext context) {
		return context == null ? null : (HttpServletRequest) context.getRequest();
	}

	private static String userAgent(IContext context) {
		HttpServletRequest r = request(context);
		String ua = r == null ? null : r.getHeader("User-Agent");
		return ua == null ? "" : ua.toLowerCase();
	}

	/** A request of the login itself: LOGIN_PATH or under it (the login page's DSN list). */
	public static boolean isDoLogin(IContext context) {
		HttpServletRequest r = request(context);
		String login = r == null ? null : r.getContextPath() + LOGIN_PATH;
		return r != null && (r.getRequestURI().equals(login) || r.getRequestURI().startsWith(login + "/"));
	}

	public static boolean isMobile(IContext context) {
		return userAgent(context).contains("mobile");
	}

	/** A request from WeChat's browser. */
	public static boolean isWX(IContext context) {
		return userAgent(context).contains("micromessenger");
	}

	/** The page to go on to after a login: the "forward" parameter, else the URL requested (null outside a request). */
	public static String getUIURL(IContext context) {
		HttpServletRequest r = request(context);
		if (r == null) {
			return null;
		}
		String forward = r.getParameter("forward");
		if (forward != null) {
			return forward;
		}
		return r.getQueryString() == null ? r.getRequestURI() : r.getRequestURI() + "?" + r.getQueryString();
	}

	/**
	 * The client's DSN session ID (clientID|DSN|sessionID): the SID of a DSN_KEY parameter, else
	 * the cookie <service>.MAP_DOM_SID, else
	 * the Env's when it has a client, else a new client's on the default DSN with session 0.
	 */
	public static String getDSNSessionID(IContext context) {
		String sid = (String) context.getAttribute("__SID");
		if (sid != null) {
			return sid;
		}
		HttpServletRequest r = request(context);
		if (r != null && r.getParameter(DSN_KEY) != null) {
			sid = StringUtil.split(r.getParameter(DSN_KEY), ";")[0];
		} else if (r != null && r.getCookies() != null) {
			String name = r.getContextPath().replaceFirst("^/", "") + "." + SID_COOKIE;
			for (Cookie c : r.getCookies()) {
				if (c.getName().equalsIgnoreCase(name) && StringUtil.split(c.getValue(), "|").length == 3) {
					sid = c.getValue();
				}
			}
		}
		if (sid == null && context.getEnv() != null && !StringUtil.isEmpty(context.getEnv().getClientID())) {
			sid = context.getEnv().getDSNSessionID();
		}
		if (sid == null) {
			sid = EnvUtil.createDSNSessionID(UUID.randomUUID().toString().replace("-", ""), EnvUtil.getDefaultDSN(), 0);
		}
		context.setAttribute("__SID", sid);
		return sid;
	}
}
