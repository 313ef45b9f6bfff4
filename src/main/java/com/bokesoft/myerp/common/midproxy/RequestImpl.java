package com.bokesoft.myerp.common.midproxy;

/** A transport: carries a Request to the middle tier and returns the call's value. */
public abstract class RequestImpl {
	/** Runs the call; the answer holds the value, or the error, and the Env after the call. */
	public abstract Response request(Request request) throws Throwable;
}
