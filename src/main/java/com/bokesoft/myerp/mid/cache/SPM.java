package com.bokesoft.myerp.mid.cache;

import com.bokesoft.myerp.common.SharedBundle;

/** The server's settings (the config bundle). */
public class SPM {
	/** The value of the key; null when unset. */
	public static String getProperties(String key) {
		return SharedBundle.getProperties(key);
	}
}
