package com.bokesoft.myerp.mid.dispatch;

import com.bokesoft.myerp.applite.LoginUIIni;

/** The server's reading of the ini data files. */
public class IniUtil {
	/** A value of the login settings (LoginUI.ini on the class path), or null. */
	public static String getLoginUIIni(String section, String key) {
		return LoginUIIni.getValue(section, key);
	}
}
