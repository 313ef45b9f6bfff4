package com.bokesoft.myerp.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import com.bokesoft.myerp.exception.BKException;

/**
 * The three settings bundles on the classpath: config (server.*), invoke (plug-in classes and
 * dispatch names) and dbcp (server.db.DSN.*). Their names come from system properties.
 */
public class SharedBundle {
	public static String CONFIG_BUNDLE_NAME = System.getProperty("CONFIG_BUNDLE_NAME", "config");
	public static String INVOKE_BUNDLE_NAME = System.getProperty("INVOKE_BUNDLE_NAME", "invoke");
	public static String DBCP_BUNDLE_NAME = System.getProperty("DBCP_BUNDLE_NAME", "dbcp");

	private static Properties config, invoke, dbcp;

	private static Properties load(String name) {
		Properties p = new Properties();
		try (InputStream is = SharedBundle.class.getClassLoader().getResourceAsStream(name + ".properties")) {
			if (is == null) {
				throw new BKException("settings bundle not found: " + name + ".properties");
			}
			p.load(new InputStreamReader(is, "UTF-8"));
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
		return p;
	}

	private static synchronized Properties config() {
		if (config == null) {
			config = load(System.getProperty("CONFIG_BUNDLE_NAME", CONFIG_BUNDLE_NAME));
		}
		return config;
	}

	public static synchronized Properties getInvoke() {
		if (invoke == null) {
			invoke = load(System.getProperty("INVOKE_BUNDLE_NAME", INVOKE_BUNDLE_NAME));
		}
		return invoke;
	}

	public static synchronized Properties getDBCP() {
		if (dbcp == null) {
			dbcp = load(System.getProperty("DBCP_BUNDLE_NAME", DBCP_BUNDLE_NAME));
		}
		return dbcp;
	}

	/** A config value; a missing key gives null. */
	public static String getProperties(String key) {
		return config().getProperty(key);
	}

	/** A config value; with b true a missing key gives "" instead of null. */
	public static String getProperties(String key, boolean b) {
		String v = getProperties(key);
		return v == null && b ? "" : v;
	}

	public static String getServerType() {
		return getProperties("server.type", true);
	}

	public static String getAppServer() {
		return getProperties("server.app.server");
	}

	public static String getAppService() {
		return getProperties("server.app.service");
	}
}
