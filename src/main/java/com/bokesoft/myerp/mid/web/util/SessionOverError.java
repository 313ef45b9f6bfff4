package com.bokesoft.myerp.mid.web.util;

import com.bokesoft.myerp.exception.BKError;

/** The web client's session is over (a login is needed); WebFilter answers it with what was written, else 401. */
public class SessionOverError extends BKError {
	private static final long serialVersionUID = 1L;

	public SessionOverError(int errCode) {
		super(errCode, null, "the session is over (" + errCode + "), please log in");
	}
}
