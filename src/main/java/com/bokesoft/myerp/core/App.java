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
	private static volatile boolean webMid;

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

	private static Object startUp;

	/** The desktop's start-up object (the MDIMainObject that built the desktop), or null. */
	public static Object getStartUp() {
		return startUp;
	}

	public static void setStartUp(Object o) {
		startUp = o;
	}

	/** The Env of this JVM's own middle tier: a desktop that runs it in-process works in the global one. */
	public static Env getLocalGlobalEnv() {
		return getGlobalEnv();
	}

	public static String getCacheFileID(Env env, String modulePath) {
		return getCacheFileID(env, modulePath, "");
	}

	/**
	 * The ID of a module's cached metadata: the MD5 of the DSN, the module path, the config name and
	 * the metadata data file, so it changes when any of them does.
	 */
	public static String getCacheFileID(Env env, String modulePath, String configName) {
		try (java.io.InputStream is = App.class.getClassLoader().getResourceAsStream(com.bokesoft.myerp.billmeta.BillMetaData.RESOURCE)) {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.update((env.getDSN() + "|" + modulePath + "|" + configName + "|").getBytes(java.nio.charset.StandardCharsets.UTF_8));
			if (is != null) {
				md.update(is.readAllBytes());
			}
			return String.format("%032x", new java.math.BigInteger(1, md.digest()));
		} catch (Exception e) {
			throw com.bokesoft.myerp.exception.BKException.dealEx(e);
		}
	}

	/** Where the cached metadata file goes: server.path/bmcache/filePath. */
	public static java.io.File getBMCacheFile(String filePath) {
		return new java.io.File(new java.io.File(com.bokesoft.myerp.common.SharedBundle.getProperties("server.path", true), "bmcache"), filePath);
	}

	/** Whether this JVM is the web server's middle tier (set when the web app's WebFilter starts). */
	public static boolean isWebMid() {
		return webMid;
	}

	public static void setWebMid(boolean b) {
		webMid = b;
	}
}
