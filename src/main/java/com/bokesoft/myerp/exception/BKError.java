package com.bokesoft.myerp.exception;

/** An error the user is told of, with an optional code. */
public class BKError extends BKException {
	private static final long serialVersionUID = 1L;
	private final int code;

	public BKError(String message) {
		this(-1, null, message);
	}

	public BKError(int code, Object arg, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
