package com.bokesoft.myerp.mid.proxy.core;

/** The server's hooks for its clients' sessions. */
public class MidSrvRFC {
	/** Told of each login that a login center makes; none by default. */
	public static IRfcListener RFC_LISTENER;
}
