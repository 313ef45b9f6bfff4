/*
 * Login-center base that ties a web request to a cached Env and sends unauthenticated users to a
 * login page. A request's session comes from getSession, and its Env is kept under the "__env"
 * attribute, which also stamps the Env with the session id as "__serverID". setContext runs before
 * the engine: it installs the cached Env, starts a guest Env for a login request, or redirects and
 * raises an over-session error. Subclasses supply login and the three cache methods; doAfterLogin
 * stores the Env after login, and doLogout deletes the S_LOGIN row and clears the cache.
 */
package test.cloud;

import com.bokesoft.myerp.applite.LoginUIIni;
import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.DebugUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.SharedBundle;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.ILoginInfo;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.io.CloseUtil;
import com.bokesoft.myerp.common.midproxy.DevEnv;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.common.rowset.BKRowSet;
import com.bokesoft.myerp.core.App;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.mid.BillMidLib.MBillContext;
import com.bokesoft.myerp.mid.web.billui.UICommand;
import com.bokesoft.myerp.mid.web.util.WebContext;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public abstract class TestLoginCenter implements ILoginCenter {

	/**
	 * Writes a script that replaces the top window's location, and returns true whether or not it
	 * wrote. Outside the web mid tier it returns true at once. An encoded current UI URL is
	 * appended as "&forward=", so with no PC page configured the target is
	 * "login.jsp?&forward=...". On mobile with no configured page, a WX request goes to bind.jsp
	 * with its openid, and others go to login.jsp. forwardSet is called just before the script is
	 * written.
	 */
	protected boolean toLoginPage(IContext context, int errCode) {
		if (!App.isWebMid()) {
			return true;
		}
		try {
			String forwardParam = "";
			String forward = ContextUtil.getUIURL(context);
			if (!StringUtil.isUndefined(forward)) {
				forwardParam += "&forward=" + URLEncoder.encode(forward, "UTF-8");
			}
			String redirect = null;
			boolean isMobile = ContextUtil.isMobile(context);
			if (!isMobile) {
				String pcLoginPage = LoginUIIni.getValue("Login", "PCLoginPage");
				if (!StringUtil.isEmpty(pcLoginPage)) {
					redirect = pcLoginPage + forwardParam;
				} else {
					redirect = "login.jsp?" + forwardParam;
				}
			} else {
				String mobileLoginPage = LoginUIIni.getValue("Login", "MobileLoginPage");
				if (!StringUtil.isEmpty(mobileLoginPage)) {
					redirect = mobileLoginPage + forwardParam;
				} else {
					if (ContextUtil.isWX(context)) {
						redirect = "bind.jsp?openid="
								+ URLEncoder.encode(String.valueOf(context.getParameter("openid")), "UTF-8")
								+ forwardParam;
					} else {
						redirect = "login.jsp?" + forwardParam;
					}
				}
			}
			// Subclass hook, called after the redirect target is chosen but before it is written;
			// it does nothing here.
			forwardSet(context);
			String url = "<script>window.top.location.href='" + redirect + "';</script>";
			context.write(url);
			return true;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	protected void forwardSet(IContext context) {
	}

	protected void forwardDo(IContext context) {
	}

	// 到登录页面
	protected boolean toLoginPage(IContext context) {
		return toLoginPage(context, 0);
	}

	/**
	 * Raises the over-session condition through UICommand, so code after this call in a check is
	 * not meant to run.
	 */
	protected void throwOverSessionError(IContext context, int errCode) {
		UICommand.overSession(errCode);
	}

	protected boolean isLoginServer() {
		String s = SharedBundle.getServerType();
		return "2".equalsIgnoreCase(s);
	}

	// 使用session管理器
	// 使用线程作用域表达此人
	private static final Map sessions = Collections.synchronizedMap(new HashMap());

	/**
	 * Shared by all instances and reassigned on each fallback call. The attributes it exposes live
	 * in the static map, so they survive the reassignment.
	 */
	private static HttpSession session;

	/**
	 * Servlet getSession() creates a session when none exists, so the fallback is reached when req
	 * is null. The fallback session's id is the current thread's name, and its attributes sit in
	 * the shared map under "<thread name>:<attribute>". For example, thread "worker-1" storing
	 * "__env" uses key "worker-1:__env". Members other than the four attribute/id methods return
	 * null, 0 or false, or do nothing.
	 */
	protected HttpSession getSession(HttpServletRequest req) {
		if (req != null && req.getSession() != null) {
			return req.getSession();
		}
		synchronized (sessions) {
			if (req == null || req.getSession() == null) {
				session = new HttpSession() {

					public String getId() {
						return Thread.currentThread().getName();
					}

					public Object getAttribute(String name) {
						return sessions.get(getId() + ":" + name);
					}

					public void removeAttribute(String name) {
						sessions.remove(getId() + ":" + name);
					}

					public void setAttribute(String name, Object value) {
						sessions.put(getId() + ":" + name, value);
					}

					public Enumeration getAttributeNames() {
						return null;
					}

					public long getCreationTime() {
						return 0;
					}

					public long getLastAccessedTime() {
						return 0;
					}

					public int getMaxInactiveInterval() {
						return 0;
					}

					public ServletContext getServletContext() {
						return null;
					}

					public HttpSessionContext getSessionContext() {
						return null;
					}

					public void invalidate() {
					}

					public boolean isNew() {
						return false;
					}

					public Object getValue(String name) {
						return null;
					}

					public String[] getValueNames() {
						return null;
					}

					public void putValue(String name, Object value) {
					}

					public void removeValue(String name) {
					}

					public void setMaxInactiveInterval(int interval) {
					}

				};
			}
			return session;
		}
	}

	protected HttpSession getSession(IContext context) {
		HttpServletRequest req = (HttpServletRequest) context.getRequest();
		return getSession(req);
	}

	private static final String CACHEID = "S_LOGIN";

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!以下用来清除session里面的env记录
	protected void delSessionEnv(HttpSession s) {
		// The Env is fetched before the attribute is removed so its "__serverID" can still be
		// blanked afterwards. A blank "__serverID" is what lets setDSNSessionID bind the Env to a
		// new session.
		Env env = getSessionEnv(s);
		s.removeAttribute("__env");
		if (env != null) {
			env.setEnvValue("__serverID", "");
		}
	}

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!以下用来在session里记录env
	protected void setSessionEnv(HttpSession s, Env env) {
		// Storing the session id in the Env makes it possible to detect a second session using the
		// same Env, as checked in setDSNSessionID.
		s.setAttribute("__env", env);
		env.setEnvValue("__serverID", s.getId());
	}

	// 正常情况下session里已经有env对象结构
	protected Env getSessionEnv(HttpSession s) {
		Env e = (Env) s.getAttribute("__env");
		if (e != null) {
			return e;
		}
		return null;
	}

	// 用户强制退出
	public IntfType overSession(int errCode) {
		return null;
	}

	// 判断session是否有效
	public IntfType checkSession(IContext context) throws BKError {
		// Redirects and aborts when there is no context or Env, except for a login request.
		if ((context == null || context.getEnv() == null) && !ContextUtil.isDoLogin(context)) {
			toLoginPage(context);
			throwOverSessionError(context, 0);
		}
		return IntfType.INTERCEPT;
	}

	public IntfType checkInitDatabase(IContext context) throws Throwable {
		return IntfType.INTERCEPT;
	}

	public IntfType checkRoleID(int roleID) {
		return null;
	}

	// 登出指定的session
	public IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable {
		// Each listed session is logged out before a single redirect to the login page.
		for (Integer sessionID : sessionIDs) {
			doLogout(context, sessionID);
		}
		toLoginPage(context);
		return IntfType.INTERCEPT;
	}

	// 登出人员
	public void deleteLoginInUI(Env env, int sessionID) throws Throwable {
		// The context is built from the given Env just to run the logout. setComplete runs only on
		// success, and close runs in every case.
		IContext context = null;
		try {
			context = new MBillContext(env);
			doLogout(context, sessionID);
			context.setComplete();
		} finally {
			CloseUtil.close(context);
		}
	}

	// 实际做登出操作的方法
	protected void doLogout(IContext context, int sessionID) throws Throwable {
		// The WSID is read before the row is deleted, because afterwards it is needed to clear the
		// cache. The cached Env is cleared only when a row existed. When the WSID ends in "|" plus
		// this session id, the current context is reset to a guest Env. For example, session 7
		// with WSID "x|7" is reset.
		String SID = null;
		BKRowSet rst = context.getDBM().getPrepareResultSet(
				"select WSID from S_LOGIN where SESSIONID=?", new Object[] { sessionID });
		rst.bkBeforeFirst();
		if (rst.bkNext()) {
			SID = rst.bkGetString("WSID");
		}
		context.getDBM().executePrepareUpdate("delete from S_LOGIN where SESSIONID=?",
				new Object[] { sessionID });
		if (SID != null) {
			delCacheEnv(null, SID);
			// SID以当前sessionID结尾时重新初始化为登录前的环境
			if (SID.endsWith("|" + sessionID)) {
				initLoginEnv(context, SID, sessionID);
			}
		}
	}

	public IntfType initLoginEnv(IContext context, String DSNSessionID, Integer sessionID) {
		// Reinitialises the context as a guest on the same DSN under the given SID, then clears
		// session data for the Env's client id.
		Env env = context.getEnv();
		// 更改env
		WebContext.initGuestEnv(context, DSNSessionID, env.getDSNWithNoPrefix());
		WebContext.dealClearSession(context, env, env.getClientID());
		return IntfType.INTERCEPT;
	}

	public IntfType doLoginInUI(String server, String dSN, int corpID, String corpName, String userCode, String userPWD,
			int sessionMode, boolean pWDWasEncrypted, int dbType, int roleID, String roleName, boolean needPwd,
			String computeName) throws Throwable {
		return IntfType.INTERCEPT;
	}

	// 登录成功后的环境构造
	public abstract IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable;

	// 登录后将env记录到缓存
	public void doAfterLogin(IContext context, Integer sessionID) throws Throwable {
		// The Env is cached under the request session's id and its own DSN session id, and only
		// then does the forwardDo hook run.
		DebugUtil.debug("doAfterLogin...");
		Env env = context.getEnv();
		String serverID = getSession(context).getId();
		setCacheEnv(serverID, env.getDSNSessionID(), env);
		forwardDo(context);
	}

	public static final String getCachePrefix(String DSN) {
		// For example, DSN "erp" gives "S_LOGIN-erp", which subclasses use as the cache key
		// prefix.
		return CACHEID + "-" + DSN;
	}

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!以下用来管理cache数据实现
	public abstract void delCacheEnv(String serverID, String SID);

	public abstract void setCacheEnv(String serverID, String SID, Env env);

	public abstract Env getCacheEnv(String serverID, String SID);

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!以上用来管理cache数据

	// key格式为SID;serverID
	public void setDSNSessionID(HttpServletRequest req, HttpServletResponse res, String key) {
		// The key must contain ";" because the second part is read without a check. An Env whose
		// "__serverID" is blank is claimed: it is bound to this session, re-cached, and its SID is
		// written to the cookie. If it is already bound to a different session id, an over-session
		// error with code -1 is raised. Nothing happens when no Env is cached.
		Env env = null;
		String[] keys = StringUtil.split(key, ";");
		String SID = keys[0];
		String serverID = keys[1];
		if ((env = getCacheEnv(serverID, SID)) != null) {
			String v = env.getEnvValue("__serverID");
			if (StringUtil.isBlankOrNull(v)) {
				setSessionEnv(getSession(req), env);
				setCacheEnv(serverID, SID, env);
				setCookie(req, res, "MAP_DOM_SID", SID);
			} else {
				HttpSession s = getSession(req);
				if (!s.getId().equals(v)) {
					throwOverSessionError(null, -1);
				}
			}
		}
	}

	// 进入BK引擎前的进行设置env
	public void setContext(IContext context) {
		// The cache is looked up by session id and the request's DSN session id. A login request
		// without a cached Env gets a fresh DevEnv initialised as a guest on the default DSN. Any
		// other uncached request has its SID recorded if the Env has no client id, and is then
		// redirected and aborted.
		if (context == null) {
			return;
		}
		String serverID = getSession(context).getId();
		String SID = ContextUtil.getDSNSessionID(context);
		Env env = null;
		if ((env = getCacheEnv(serverID, SID)) != null) {
			context.setEnv(env);
		} else if (ContextUtil.isDoLogin(context)) {
			// 此处是登录的地方
			String DSN = EnvUtil.getDefaultDSN();
			context.setEnv(new DevEnv());
			WebContext.initGuestEnv(context, SID, DSN);
			env = context.getEnv();
		} else {
			env = context.getEnv();
			if (StringUtil.isEmpty(env.getClientID())) {
				env.setDSNSessionID(SID, true);
				// 记录下SID到cookie
				context.setCookie("MAP_DOM_SID", SID);
			}
			toLoginPage(context);
			throwOverSessionError(context, 0);
		}
	}

	public String retrieveDSNList(IContext context) {
		// Builds XML from comma-separated properties, where entry i of each list describes DSN i.
		// A missing description list falls back to the names, a missing description entry to
		// "YIGO", and a missing default entry to "1". The DB type list needs at least as many
		// entries as the names. For example, name "A,B", dbtype "1,2" and default "1" give two DSN
		// elements, both with Default "1" and with descriptions "A" and "B".
		String name = SharedBundle.getProperties("server.dsn.name");
		String dbType = SharedBundle.getProperties("server.dsn.dbtype");
		String def = SharedBundle.getProperties("server.dsn.default");
		String des = SharedBundle.getProperties("server.dsn.description");
		if (StringUtil.isBlankOrNull(des)) {
			des = name;
		}
		String deses[] = StringUtil.split(des, ",");
		String dsn = "<root>";
		String names[] = StringUtil.split(name, ",");
		String dbTypes[] = StringUtil.split(dbType, ",");
		String defas[] = StringUtil.split(def, ",");
		for (int i = 0; i < names.length; i++) {
			String desc = deses.length <= i ? "YIGO" : deses[i];
			String defa = defas.length <= i ? "1" : defas[i];
			dsn += "<DSN Description=\"" + desc + "\" Default=\"" + defa + "\" DBType=\"" + dbTypes[i] + "\">DSN="
					+ names[i] + "</DSN>";
		}
		dsn += "</root>";
		DebugUtil.debug(">dsnlist:" + dsn);
		return dsn;
	}

	public static final String getServiceName(HttpServletRequest srvReq) {
		// For example, context path "/erp" gives "erp", and the root context "" stays "".
		String path = srvReq.getContextPath();
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * 设置客户端cookie
	 * @param srvReq
	 * @param srvRes
	 * @param cookieName cookie名称
	 * @param cookieVal cookie值
	 * @return 最后操作的cookie
	 */
	public static final Cookie setCookie(HttpServletRequest srvReq, HttpServletResponse srvRes, String cookieName,
			String cookieVal) {
		Cookie c = null;
		if (srvReq == null)
			return null;

		// Cookie names are scoped by service, so "MAP_DOM_SID" under "/erp" becomes
		// "erp.MAP_DOM_SID".
		cookieName = getServiceName(srvReq) + "." + cookieName;

		// An existing cookie is matched case-insensitively and reused, keeping the request's
		// spelling of its name. Otherwise a new cookie is created. Either way the response gets a
		// one-year max age, path "/" and the new value.
		Cookie[] cks = srvReq.getCookies();
		if (cks != null) {
			for (Cookie ck : cks) {
				if (ck.getName().equalsIgnoreCase(cookieName)) {
					c = ck;
					break;
				}
			}
		}
		if (c == null) {
			c = new Cookie(cookieName, cookieVal);
			c.setMaxAge(365 * 24 * 60 * 60); // 1 year
			c.setPath("/");
			srvRes.addCookie(c);
		} else {
			c.setMaxAge(365 * 24 * 60 * 60); // 1 year
			c.setPath("/");
			c.setValue(cookieVal);
			srvRes.addCookie(c);
		}
		DebugUtil.asert(cookieVal != null && cookieVal.indexOf("||") >= 0);
		return c;
	}

	public IntfType clearDeadSession(IContext context) throws Throwable {
		return null;
	}

	public Map<?, ?> getLoginDelayTasks() {
		return null;
	}

}
