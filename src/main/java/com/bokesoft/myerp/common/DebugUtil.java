/*
 * Sends error, debug and info lines to the log4j logger named myerp, so their levels and appenders
 * come from the log4j configuration.
 */
package com.bokesoft.myerp.common;

import org.apache.log4j.Logger;

/**
 * The framework's log, through log4j.
 */
public class DebugUtil {
	private static final Logger LOG = Logger.getLogger("myerp");

	public static void error(String message) {
		LOG.error(message);
	}

	public static void error(Throwable e) {
		// The throwable is passed along so that its stack trace is logged with the message.
		LOG.error(e.getMessage(), e);
	}

	public static void debug(String message) {
		LOG.debug(message);
	}

	public static void debug(Throwable e) {
		LOG.debug(e.getMessage(), e);
	}

	public static void asert(boolean condition) {
		if (!condition) {
			throw new AssertionError("assertion failed");
		}
	}

	/** Timing and test lines, always printed. */
	public static void testInfo(String info) {
		LOG.info(info);
	}
}
