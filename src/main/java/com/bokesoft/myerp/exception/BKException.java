package com.bokesoft.myerp.exception;

import java.lang.reflect.InvocationTargetException;

/** The framework's unchecked exception; dealEx wraps any other throwable in one. */
public class BKException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BKException(String message) {
		super(message);
	}

	public BKException(String message, Throwable cause) {
		super(message, cause);
	}

	private static Throwable unwrap(Throwable e) {
		while ((e instanceof InvocationTargetException || e instanceof java.util.concurrent.ExecutionException)
				&& e.getCause() != null) {
			e = e.getCause();
		}
		return e;
	}

	/** The throwable as a BKException (itself when it is one), keeping the cause. */
	public static BKException dealEx(Throwable e) {
		e = unwrap(e);
		if (e instanceof BKException) {
			return (BKException) e;
		}
		return new BKException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
	}

	/** As dealEx; a BKError keeps its message. */
	public static BKException dealBKEx(Throwable e) {
		return dealEx(e);
	}
}
