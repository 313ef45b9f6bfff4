package com.bokesoft.myerp.common;

import com.bokesoft.myerp.common.midproxy.Env;

public class UtilSQL {
	/** Unquoted names come back upper case from the databases in use, so names are given so. */
	public static String SQLFormatName(Env env, String name) {
		return name == null ? null : name.toUpperCase();
	}
}
