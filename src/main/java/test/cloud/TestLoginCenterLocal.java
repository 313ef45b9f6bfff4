/*
 * Keeps session Env objects in one shared IDataCache, keyed by SID under a prefix built from the
 * default DSN, and mirrors them into the HttpSession. Reads check the HttpSession first and fall
 * back to the data cache, copying a found Env back into the session. SIDs ending in "|0" are never
 * stored, read or deleted. The serverID argument is not used.
 */
package test.cloud;

import com.bokesoft.myerp.common.ContextUtil;
import com.bokesoft.myerp.common.EnvUtil;
import com.bokesoft.myerp.common.intf.Factories;
import com.bokesoft.myerp.common.intf.IContext;
import com.bokesoft.myerp.common.intf.IDataCache;
import com.bokesoft.myerp.common.intf.ILoginCenter;
import com.bokesoft.myerp.common.intf.ILoginInfo;
import com.bokesoft.myerp.common.intf.IntfType;
import com.bokesoft.myerp.common.midproxy.Env;
import com.bokesoft.myerp.exception.BKException;

import javax.servlet.http.HttpSession;

/**
 * 本地登录中心：Env缓存在本地数据缓存及HttpSession中，登录、注销不做处理。
 */
public class TestLoginCenterLocal extends TestLoginCenter implements ILoginCenter {
	
	/**
	 * volatile so that, under double-checked locking, a thread seeing a non-null CACHE sees it
	 * fully built.
	 */
	private static volatile IDataCache CACHE = null;
	
	/**
	 * Creates the cache once under a lock on IDataCache.class. If the factory returns null, it
	 * throws, and the next call tries again.
	 */
	protected IDataCache getDataCache() {
		
		if(CACHE == null)
			synchronized(IDataCache.class) {
				if (CACHE == null) {
					CACHE = Factories.createDateCache(null);
				}
			}
		
		if(CACHE == null)
			throw new BKException("intf.IDataCache没有设置");
		
		return CACHE;
	}
	
	protected boolean isLoginServer() {
		return false;
	}
	
	public IntfType logout(IContext context, Integer[] sessionIDs) throws Throwable { return null; }

	public IntfType doLoginInUI(String server, String dSN, int corpID, String corpName, String userCode, String userPWD, int sessionMode, boolean pWDWasEncrypted, int dbType, int roleID, String roleName, boolean needPwd, String computeName) throws Throwable { return null; }

	public IntfType login(IContext context, ILoginInfo loginInfo) throws Throwable { return null; }

	public void delCacheEnv(String serverID, String SID) {
		try {
			if(SID.endsWith("|0")) return; // 以"|0"结尾的SID不缓存
			getDataCache().delLocalData(getCachePrefix(EnvUtil.getDefaultDSN()), SID);
		} catch (Throwable e) {
			// Cache failures leave as the exception from BKException.dealEx.
			throw BKException.dealEx(e);
		}
	}

	public void setCacheEnv(String serverID, String SID, Env env) {
		try {
			// A null Env is ignored as well.
			if(SID.endsWith("|0") || env == null) return; // 以"|0"结尾的SID不缓存
			getDataCache().setLocalData(getCachePrefix(EnvUtil.getDefaultDSN()), SID, env);
			// Without a current context only the data cache is updated.
			IContext ctx = ContextUtil.get();
			if(ctx != null) {
				HttpSession s = getSession(ctx);
				setSessionEnv(s, env);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public Env getCacheEnv(String serverID, String SID) {
		try {
			if(SID.endsWith("|0")) return null; // 以"|0"结尾的SID不缓存
			Env env = null;
			IContext ctx = ContextUtil.get();
			if(ctx != null) {
				HttpSession s = getSession(ctx);
				// A session copy is returned without consulting the data cache.
				env = getSessionEnv(s);
				if(env != null) return env;
			}
			env = (Env) getDataCache().getLocalData(getCachePrefix(EnvUtil.getDefaultDSN()), SID);
			if(env == null) return null;
			// Copies the Env into the session so later calls in it skip the data cache.
			if(ctx != null) {
				HttpSession s = getSession(ctx);
				setSessionEnv(s, env);
			}
			return env;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

}
