package com.bokesoft.myerp.common.io;

import com.bokesoft.myerp.common.DebugUtil;

/** Closes anything that has a public close(); null is skipped and failures are logged. */
public class CloseUtil {
	public static void close(Object o) {
		if (o == null) {
			return;
		}
		try {
			if (o instanceof AutoCloseable) {
				((AutoCloseable) o).close();
			} else {
				o.getClass().getMethod("close").invoke(o);
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}
}
