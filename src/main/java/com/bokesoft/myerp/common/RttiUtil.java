package com.bokesoft.myerp.common;

import com.bokesoft.myerp.exception.BKException;

public class RttiUtil {
	/** A new instance of the named class through its no-arg constructor. */
	public static Object instance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}
}
