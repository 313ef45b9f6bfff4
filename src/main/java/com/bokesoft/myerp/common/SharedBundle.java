package com.bokesoft.myerp.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import com.bokesoft.myerp.exception.BKException;

/**
 * The three settings bundles on the classpath: config (server.*), invoke (plug-in classes and
 * dispatch names) and dbcp (server.db.DSN.*).
 */
public class SharedBundle {
	public static String CONFIG_BUNDLE_NAME = System.getProperty("YIGO.CONFIG_BUNDLE_NAME", "config");
	public static String INVOKE_BUNDLE_NAME = System.getProperty("YIGO.INVOKE_BUNDLE_NAME", "invoke");
	public static String DBCP_BUNDLE_NAME = System.getProperty("YIGO.DBCP_BUNDLE_NAME", "dbcp");

	private static final String[] loadedNames = new String[3];
	private static final Properties[] bundles = new Properties[3];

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

	/**
	 * Bundle i (config, invoke, dbcp) under the name that the launcher chose: the system property
	 * YIGO.<FIELD> when set, else the field; a changed name loads the bundle anew.
	 */
	private static synchronized Properties bundle(int i, String property, String field) {
		String name = System.getProperty("YIGO." + property, field);
		if (!name.equals(loadedNames[i])) {
			bundles[i] = load(name);
			loadedNames[i] = name;
		}
		return bundles[i];
	}

	private static Properties config() {
		return bundle(0, "CONFIG_BUNDLE_NAME", CONFIG_BUNDLE_NAME);
	}

	public static Properties getInvoke() {
		return bundle(1, "INVOKE_BUNDLE_NAME", INVOKE_BUNDLE_NAME);
	}

	public static Properties getDBCP() {
		return bundle(2, "DBCP_BUNDLE_NAME", DBCP_BUNDLE_NAME);
	}

	/** A config value; a missing key gives null. */
	public static String getProperties(String key) {
		return config().getProperty(key);
	}

	/** A config value; with emptyIfMissing true a missing key gives "" instead of null. */
	public static String getProperties(String key, boolean emptyIfMissing) {
		String v = getProperties(key);
		return v == null && emptyIfMissing ? "" : v;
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
