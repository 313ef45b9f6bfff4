package com.bokesoft.myerp.applite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import com.bokesoft.myerp.exception.BKException;

/** The login's settings: the ini data file LoginUI.ini on the class path, read once. */
public class LoginUIIni {
	public static final String RESOURCE = "LoginUI.ini";
	private static HashMap<String, String> values;

	/** The value of key in [section] (both ignoring case), or null when the file has none. */
	public static synchronized String getValue(String section, String key) {
		if (values == null) {
			values = read();
		}
		return values.get((section + "/" + key).toUpperCase());
	}

	private static HashMap<String, String> read() {
		HashMap<String, String> map = new HashMap<String, String>();
		InputStream is = LoginUIIni.class.getClassLoader().getResourceAsStream(RESOURCE);
		if (is == null) {
			return map;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			String section = "", line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (!line.startsWith(";") && eq > 0) {
					map.put((section + "/" + line.substring(0, eq).trim()).toUpperCase(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
		return map;
	}
}
