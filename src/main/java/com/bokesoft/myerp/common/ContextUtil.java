package com.bokesoft.myerp.common;

import com.bokesoft.myerp.common.intf.IContext;

/** The context of the current thread. */
public class ContextUtil {
	private static final ThreadLocal<IContext> CURRENT = new ThreadLocal<IContext>();

	public static void set(IContext context) {
		CURRENT.set(context);
	}

	public static IContext get() {
		return CURRENT.get();
	}
}
