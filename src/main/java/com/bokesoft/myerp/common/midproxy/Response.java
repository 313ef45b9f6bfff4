package com.bokesoft.myerp.common.midproxy;

import java.io.Serializable;

/** What comes back from the middle tier for one Request. */
public class Response implements Serializable {
	private static final long serialVersionUID = 1L;
	public Object value;
	public Throwable error;
	public Env env;
}
