package com.bokesoft.myerp.exp;

/** A formula that can't be read, or that fails while it is evaluated. */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
