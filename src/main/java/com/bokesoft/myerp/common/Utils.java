package com.bokesoft.myerp.common;

public class Utils {
	/** The first line of the deepest cause's message. */
	public static String getErrHeadMessage(Throwable e) {
		while (e.getCause() != null) {
			e = e.getCause();
		}
		String s = e.getMessage() == null ? e.toString() : e.getMessage();
		int i = s.indexOf('\n');
		return i < 0 ? s : s.substring(0, i);
	}

	/** The messages of the exception and all its causes, a line each. */
	public static String getExceptionAllMessage(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (; e != null; e = e.getCause()) {
			sb.append(e.getMessage() == null ? e.toString() : e.getMessage()).append('\n');
		}
		return sb.toString();
	}
}
