/*
 * Cloud variant of the login center that keeps the Env in the request session, a provider-local
 * cache and a shared cloud cache, all keyed by "S_LOGIN-<default DSN>". setCacheEnv fills all
 * three, and getCacheEnv reads the session first and the local cache second. delCacheEnv writes a
 * "logout" marker to the shared cache, which checkSession reads on each request to reset the Env
 * and redirect. SIDs ending in "|0" are not cached.
 */
package test.cloud;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.StringUtil;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.ILoginInfo;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKError;
import com.bokesoft.myerp.exception.BKException;
import com.bokesoft.myerp.soa.CloudLadder;
import com.bokesoft.myerp.soa.ICloudProvider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class TestLoginCenterCloud extends TestLoginCenter implements ILoginCenter {

	/**
	 * Fails with a BKException when CloudLadder has no provider, so every cache method here needs
	 * the cloud configuration.
	 */
	protected static ICloudProvider getCloudProvider() {
		ICloudProvider cp = CloudLadder.getProvider();
		if (cp == null) {
			throw new BKException("云梯配置不正确");
		}
		return cp;
	}

	/**
	 * This variant never reports itself as the login server.
	 */
	protected boolean isLoginServer() {
		return false;
	}

	// 没有用的地方统统留白
	public IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable {
		return null;
	}

	public IntfType doLoginInUI(String server, String dSN, int corpID, String corpName, String userCode, String userPWD,
			int sessionMode, boolean pWDWasEncrypted, int dbType, int roleID, String roleName, boolean needPwd,
			String computeName) throws Throwable {
		return null;
	}

	public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable {
		return null;
	}

	// 缓存中标记为logout时回到登录页面
	public IntfType checkSession(IContext context) throws BKError {
		// After the base null checks, the shared cache is read at "<prefix>:<SID>". A "logout"
		// value resets the context to a guest Env. Unless the request is itself a login, it then
		// redirects and raises over-session.
		if ((context == null || context.getEnv() == null) && !ContextUtil.isDoLogin(context)) {
			toLoginPage(context);
			throwOverSessionError(context, 0);
		}
		try {
			Env env = context.getEnv();
			// A login request without an env has no session to check yet.
			if (env == null) {
				return IntfType.INTERCEPT;
			}
			String SID = env.getDSNSessionID();
			Object o = getCloudProvider().getCache(getCachePrefix(EnvUtil.getDefaultDSN()) + ":" + SID);
			if ("logout".equals(o)) {
				// 更改env
				initLoginEnv(context, SID, null);
				if (!ContextUtil.isDoLogin(context)) {
					toLoginPage(context);
					throwOverSessionError(context, 0);
				}
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		return IntfType.INTERCEPT;
	}

	// 以下用来管理cache数据

	// 在缓存中标记为logout并移除本地缓存
	public void delCacheEnv(String serverID, String SID) {
		try {
			// Empty SIDs and SIDs ending in "|0" are ignored. The marker is written before the
			// local copy is removed, so other nodes checking the shared key also see the logout.
			if (StringUtil.isEmpty(SID) || SID.endsWith("|0")) {
				return;
			}
			String cacheid = getCachePrefix(EnvUtil.getDefaultDSN());
			getCloudProvider().setCache(cacheid + ":" + SID, "logout");
			getCloudProvider().delLocalCache(cacheid, SID);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public void setCacheEnv(String serverID, String SID, Env env) {
		try {
			// A "|0" SID or a null Env is not cached. For session 5, operator 12, SID "abc|5" and
			// prefix "S_LOGIN-erp", the shared cache gets "S_LOGIN-erp.SESSIONID:5" → 12 and
			// "S_LOGIN-erp.OPERATORID:12" → "abc|5".
			if (SID.endsWith("|0") || env == null) {
				return;
			}
			String cacheid = getCachePrefix(EnvUtil.getDefaultDSN());
			Map<String, Object> paras = new HashMap<String, Object>();
			paras.put("0", cacheid + ".SESSIONID:" + env.getSessionID());
			paras.put("1", env.getOperatorID());
			paras.put("2", cacheid + ".OPERATORID:" + env.getOperatorID());
			paras.put("3", SID);
			getCloudProvider().evaluateExp("SetCache(Para(0),Para(1))+SetCache(Para(2),Para(3))", paras);
			getCloudProvider().setLocalCache(cacheid, SID, env);
			// 也直接设置一下session env
			IContext ctx = ContextUtil.get();
			// The Env is also stored in the current thread's request session, so that getCacheEnv
			// finds it there first.
			if (ctx != null) {
				HttpSession s = getSession(ctx);
				setSessionEnv(s, env);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}

	}

	// 直接取出本key对应的内容
	// !!!!!!!!!!!!从local cache中能够直接使用
	public Env getCacheEnv(String serverID, String SID) {
		// Returns null for "|0" SIDs. The session copy is preferred, and the local cache is tried
		// only when the session has none. serverID is not used in either lookup.
		try {
			if (SID.endsWith("|0")) {
				return null;
			}
			// 从session缓存中能直接获得
			Env env = null;
			IContext ctx = ContextUtil.get();
			if (ctx != null) {
				HttpSession s = getSession(ctx);
				env = getSessionEnv(s);
				if (env != null) {
					return env;
				}
			}
			// session中没有时从本地缓存中获取
			env = (Env) getCloudProvider().getLocalCache(getCachePrefix(EnvUtil.getDefaultDSN()), SID);
			if (env == null) 
				return null;
			// An Env found only in the local cache is copied into the session, so the next lookup
			// on this session skips the cache.
			if (ctx != null) {
				HttpSession s = getSession(ctx);
				setSessionEnv(s, env);
			}
			return env;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}
}
